/*
 * Supplies a user-agent string and is registered as a component under this interface.
 */
package app.callback

interface UserAgentProvider {

    fun getUserAgent(): String
}
