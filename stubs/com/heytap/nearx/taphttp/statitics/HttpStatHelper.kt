/* Stand-in for the maker's network statistics (outside code, not served): it keeps each ended
 * call's figures instead of sending them. */
package com.heytap.nearx.taphttp.statitics

import app.dns3.DnsType
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class HttpStatHelper {
    /** The calls that ended, newest last. */
    val endedCalls = CopyOnWriteArrayList<CallStat>()

    fun callStart(host: String, path: String, networkType: Int): CallStat = CallStat(host, path, networkType)

    fun callEnd(stat: CallStat, success: Boolean) {
        stat.success = success
        endedCalls += stat
    }

    fun callException(stat: CallStat, e: IOException) {
        stat.httpStat.getErrorMessage().append(e.javaClass.name).append(':').append(e.message)
    }

    fun callHttpBody(stat: CallStat, success: Boolean) {
        stat.bodyException = !success
    }

    fun callQuicBody(stat: CallStat, success: Boolean) {
        stat.bodyException = !success
    }

    fun handleQuicMessage(stat: CallStat, e: Exception) {
        stat.quicStat.quicErrorMessage.append(e.javaClass.name).append(':').append(e.message)
    }

    fun callQuicEnd(stat: CallStat, success: Boolean) {
        stat.success = success
    }

    fun callResponseHeadersEnd(stat: CallStat, code: Int) {
        stat.responseCode = code
    }

    fun connFailed(stat: CallStat, ip: String, dnsType: DnsType, e: IOException) {
        stat.httpStat.getErrorMessage().append("connect $ip ($dnsType): ").append(e.message).append(';')
    }

    fun connAcquire(stat: CallStat, ip: String, dnsType: DnsType, network: Int) {
        stat.commonStat.targetIp = ip
    }

    /** The HTTP-DNS requests' outcomes, newest last: success, path and the caller's four fields. */
    val httpDnsReports = CopyOnWriteArrayList<List<Any?>>()

    fun reportHttpDns(success: Boolean, path: String, stage: String?, a: String?, b: String?, c: String?, msg: String?) {
        httpDnsReports += listOf(success, path, stage, a, b, c, msg)
    }

    companion object {
        /** The id the statistics are filed under for this app. */
        const val APP_CODE = 20214
    }
}
