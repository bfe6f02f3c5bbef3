/* Stand-in for the maker's network framework (outside code, not served): the collector that
 * mirrors every call event into the statistics; this one counts the events of each kind. */
package com.heytap.nearx.tap

import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class StatCollector(private val statHelper: HttpStatHelper) {
    val eventCounts = ConcurrentHashMap<String, AtomicInteger>()

    private fun count(event: String) {
        eventCounts.getOrPut(event) { AtomicInteger() }.incrementAndGet()
    }

    fun callStart(call: Call) = count("callStart")
    fun callEnd(call: Call) = count("callEnd")
    fun callFailed(call: Call, ioe: IOException) = count("callFailed")
    fun dnsStart(call: Call, domainName: String) = count("dnsStart")
    fun dnsEnd(call: Call, domainName: String, addresses: List<InetAddress>) = count("dnsEnd")
    fun connectStart(call: Call, address: InetSocketAddress, proxy: Proxy) = count("connectStart")
    fun connectSocketEnd(call: Call, address: InetSocketAddress, proxy: Proxy) = count("connectSocketEnd")
    fun connectEnd(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = count("connectEnd")
    fun connectFailed(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) = count("connectFailed")
    fun connectionAcquired(call: Call, connection: Connection) = count("connectionAcquired")
    fun connectionReleased(call: Call, connection: Connection) = count("connectionReleased")
    fun secureConnectStart(call: Call) = count("secureConnectStart")
    fun secureConnectEnd(call: Call, handshake: Handshake?, i: Int?) = count("secureConnectEnd")
    fun newSteam(call: Call) = count("newSteam")
    fun requestHeadersStart(call: Call) = count("requestHeadersStart")
    fun requestHeadersEnd(call: Call, request: Request) = count("requestHeadersEnd")
    fun requestBodyStart(call: Call) = count("requestBodyStart")
    fun requestBodyEnd(call: Call, byteCount: Long) = count("requestBodyEnd")
    fun requestEnd(call: Call, success: Boolean) = count("requestEnd")
    fun responseHeadersStart(call: Call) = count("responseHeadersStart")
    fun responseHeadersEnd(call: Call, response: Response) = count("responseHeadersEnd")
    fun responseBodyStart(call: Call) = count("responseBodyStart")
    fun responseBodyEnd(call: Call, byteCount: Long) = count("responseBodyEnd")
    fun responseEnd(call: Call, success: Boolean, response: Response?) = count("responseEnd")
}
