/* Stand-in for the maker's network framework (outside code, not served): what the fork keeps on
 * each call and request, held here beside OkHttp's objects. */
package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.taphttp.statitics.bean.CallStat
import okhttp3.Call
import okhttp3.Request
import java.util.Collections
import java.util.WeakHashMap

private class CallData {
    val timeInfo = app.dns3.StageTimer()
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

/** The moments of a call, as the project's stage timer keeps them. */
fun Call.callTimeInfo(): app.dns3.StageTimer? = data().timeInfo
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
