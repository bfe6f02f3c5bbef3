/* Stand-in for the maker's network framework (outside code, not served): what the fork keeps on
 * each call and request, held here beside OkHttp's objects. */
package com.heytap.nearx.okhttp.extension.util

import android.os.SystemClock
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import okhttp3.Call
import okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

/** The moments of a call, each set by its mark. */
class CallTimeInfo {
    var start = 0L
    var callStart = 0L
    var dnsStart = 0L
    var dnsEnd = 0L
    var connectStart = 0L
    var connectEnd = 0L
    var secureStart = 0L
    var secureEnd = 0L
    var connectionAcquired = 0L
    var connectionReleased = 0L
    var requestStart = 0L
    var requestHeadersEnd = 0L
    var requestEnd = 0L
    var bodyStart = 0L
    var responseStart = 0L
    var responseEnd = 0L
    var callEnd = 0L

    private fun now() = SystemClock.uptimeMillis()
    fun markStart() { start = now() }
    fun markCallStart() { callStart = now() }
    fun markDnsStart() { dnsStart = now() }
    fun markDnsEnd() { dnsEnd = now() }
    fun markConnectStart() { connectStart = now() }
    fun markConnectEnd() { connectEnd = now() }
    fun markSecureStart() { secureStart = now() }
    fun markSecureEnd() { secureEnd = now() }
    fun markConnectionAcquired() { connectionAcquired = now() }
    fun markConnectionReleased() { connectionReleased = now() }
    fun markRequestStart() { requestStart = now() }
    fun markRequestHeadersEnd() { requestHeadersEnd = now() }
    fun markRequestEnd() { requestEnd = now() }
    fun markBodyStart() { bodyStart = now() }
    fun markResponseStart() { responseStart = now() }
    fun markResponseEnd() { responseEnd = now() }
    fun markCallEnd() { callEnd = now() }
}

private class CallData {
    val timeInfo = CallTimeInfo()
    var stat: CallStat? = null
    var quicRtt: Long? = null
    var network = 0
}

private class RequestData {
    var targetIp: String? = null
    var lastResponseCode = 0
    var retryTime = 0
    var retry = false
    var quicRetry = false
}

private val calls: MutableMap<Call, CallData> = Collections.synchronizedMap(WeakHashMap())
private val requests: MutableMap<Request, RequestData> = Collections.synchronizedMap(WeakHashMap())

private fun Call.data() = calls.getOrPut(this) { CallData() }
private fun Request.data() = requests.getOrPut(this) { RequestData() }

fun Call.callTimeInfo(): CallTimeInfo? = data().timeInfo
fun Call.getCallStat(): CallStat? = data().stat
fun Call.setCallStat(stat: CallStat) { data().stat = stat }
fun Call.getQuicRtt(): Long? = data().quicRtt
fun Call.setQuicRtt(rtt: Long) { data().quicRtt = rtt }
fun Call.setNetwork(network: Int) { data().network = network }
fun Call.getTargetIP(): String? = request().data().targetIp

/** Where the call's addresses came from, as the framework's lookup recorded it. */
fun Call.getDnsType(): Int? = getTargetIP()?.let { com.heytap.nearx.taphttp.core.HeyCenter.dnsTypeOf(it) }

/** The kind of network a request goes over; OkHttp keeps none, so the default. */
fun Request.networkType(): Int = app.dns3.NetworkType.DEFAULT.type

object RequestExtFunc {
    fun setTargetIP(request: Request, ip: String) { request.data().targetIp = ip }
    fun setLastResponseCode(request: Request, code: Int) { request.data().lastResponseCode = code }
    fun getRetryTime(request: Request): Int = request.data().retryTime
    fun setRetryTime(request: Request, time: Int) { request.data().retryTime = time }
    fun setRetryStatus(request: Request) { request.data().retry = true }
    fun setQuicRetryStatus(request: Request) { request.data().quicRetry = true }
}

/** The call's figures, under the fork's other name. */
object a {
    fun d(call: Call): CallStat? = call.getCallStat()
}

/** The attach info a request carries. */
object d {
    fun a(request: Request): app.dns3.RequestAttachInfo? = request.tag(app.dns3.RequestAttachInfo::class.java)
}
