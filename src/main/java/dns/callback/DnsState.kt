/*
 * A mutable holder whose three fields start as false, false and null until a caller sets them.
 */
package dns.callback

/**
 * How a connection to an allnet HTTP-DNS address went, as reported to the DnsCallback.
 */
class DnsState {
    var isActive: Boolean = false
    var isFailed: Boolean = false
    var host: String? = null
}
