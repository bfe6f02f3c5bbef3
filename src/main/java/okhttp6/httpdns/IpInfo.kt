package okhttp6.httpdns

import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address of a host, as a lookup gave it: where it came from (dnsType), how long it holds
 * (ttl in seconds, until expire in ms), its weight and its recent failures.
 */
data class IpInfo(
    val host: String = "",
    val dnsType: Int = 0,
    val ttl: Long = DEFAULT_TTL,
    val carrier: String = "",
    val ip: String = "",
    val port: Int = 0,
    var weight: Int = 0,
    var dnUnitSet: String? = null,
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String? = null,
    var expire: Long = System.currentTimeMillis() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null,
) {
    val isExpire: Boolean
        get() = System.currentTimeMillis() >= expire

    fun isFailedRecently(duration: Long = FAILED_DURATION): Boolean =
        failCount > 0 && System.currentTimeMillis() - failTime < duration

    /** Clears the failures; true when there were any. */
    fun markSuccess(): Boolean {
        if (failCount == 0) return false
        failCount = 0
        failTime = 0
        failMsg = null
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        failCount += count
        failTime = time
        failMsg = msg
    }

    companion object {
        const val DEFAULT_TTL = 600L
        const val FAILED_DURATION = 5 * 60 * 1000L
    }
}
