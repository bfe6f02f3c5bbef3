/* Stand-in for what the maker's fork of OkHttp (outside code, not served) adds to OkHttp's own
 * types, which come from Maven Central. */
package com.heytap.nearx.okhttp6

/** The fork drops a host's pooled connections; OkHttp's pool can only drop all its idle ones. */
fun okhttp3.ConnectionPool.evictByHost(host: String) = evictAll()

/** The fork's listener: OkHttp's, with the socket, stream, request and response ends OkHttp does not report. */
abstract class EventListener : okhttp3.EventListener() {
    open fun newSteam(call: okhttp3.Call) {}

    open fun connectSocketEnd(call: okhttp3.Call, inetSocketAddress: java.net.InetSocketAddress, proxy: java.net.Proxy) {}

    open fun requestEnd(call: okhttp3.Call, success: Boolean) {}

    open fun responseEnd(call: okhttp3.Call, success: Boolean, response: okhttp3.Response?) {}
}

/** The kind of network the fork connected over; OkHttp keeps none, so the default. */
val okhttp3.Address.network: Int
    get() = app.dns3.NetworkType.DEFAULT.type

/** Where the fork's route address came from: the framework's lookup records it. */
val okhttp3.Route.dnsType: Int?
    get() = com.heytap.nearx.taphttp.core.HeyCenter.dnsTypeOf(socketAddress.address)

/** The fork drops the pooled connections of an address or of one connection; OkHttp's pool can only drop all its idle ones. */
fun okhttp3.ConnectionPool.evict(address: okhttp3.Address) = evictAll()

fun okhttp3.ConnectionPool.evict(connection: okhttp3.Connection) = evictAll()

private val clientCenters = java.util.Collections.synchronizedMap(java.util.WeakHashMap<okhttp3.OkHttpClient, com.heytap.nearx.taphttp.core.HeyCenter>())

/** The framework core a client was built by. */
var okhttp3.OkHttpClient.heyCenter: com.heytap.nearx.taphttp.core.HeyCenter?
    get() = clientCenters[this]
    set(value) {
        clientCenters[this] = value
    }

/** The fork's interceptor chain, as far as the retry policy reads it. */
interface Interceptor {
    fun interface Chain {
        fun request(): okhttp3.Request
    }
}
