/*
 * Receives the headers associated with a domain.
 */
package app.callback

public interface HeadersListener {

    public fun onHeaders(domain: String, headers: Map<String, String>)
}
