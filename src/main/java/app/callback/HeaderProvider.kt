/*
 * Single-method interface that returns a mutable header map for a given domain.
 */
package app.callback

public fun interface HeaderProvider {

    public fun loadHeaders(domain: String): MutableMap<String, String>

}
