/*
 * Represents one stored DNS answer, persisted to the ip_info table through its annotated fields,
 * with expiry and failure tracking on the object. The expire default is computed from ttl when the
 * object is constructed. Example: ttl 600 gives the current time plus 600000 ms. A copy() keeps
 * the original expire unless a new one is passed.
 */
package okhttp6.httpdns

import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbField
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address of a host, as a lookup gave it: where it came from (dnsType), how long it holds
 * (ttl in seconds, until expire in ms), its weight and its recent failures.
 */
@DbEntity(tableName = "ip_info")
data class IpInfo(
    @field:DbField val host: String = "",
    @field:DbField val dnsType: Int = 0,
    @field:DbField val ttl: Long = DEFAULT_TTL,
    @field:DbField val carrier: String = "",
    @field:DbField val ip: String = "",
    @field:DbField val port: Int = 0,
    @field:DbField var weight: Int = 0,
    @field:DbField(name = "dn_unit_set") var dnUnitSet: String? = null,
    @field:DbField var failCount: Int = 0,
    @field:DbField var failTime: Long = 0,
    @field:DbField var failMsg: String? = null,
    @field:DbField var expire: Long = System.currentTimeMillis() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var _id: Long = 0

    val isExpire: Boolean
        get() = System.currentTimeMillis() >= expire

    /**
     * Example: failCount 1 with failTime four minutes ago gives true under the five-minute
     * default; six minutes ago gives false.
     */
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
        // Adds to the count instead of replacing it, so failures accumulate until markSuccess
        // clears them.
        failCount += count
        failTime = time
        failMsg = msg
    }

    companion object {
        const val DEFAULT_TTL = 600L
        const val FAILED_DURATION = 5 * 60 * 1000L
    }
}
