/*
 * Carries per-request settings: timeouts in milliseconds, retry counters, cache switches, network
 * kind and strategy choices. The timeouts can be set only through the TimeUnit setters, which
 * check and convert each value with timeoutToMillis. copyFrom carries over only retry progress.
 * Equality and hashing use targetIp alone, so two instances with different settings but the same
 * IP are equal and collide in hash-based collections.
 */
package app.dns3


import java.util.concurrent.TimeUnit

class RequestAttachInfo(

    /**
     * ip
     */
    var targetIp: String = ""
) {

    var dnsTimeout: Int = 0
        private set// 0~INT_MAX.

    var connectTimeout: Int =0
        private set// 0~INT_MAX.

    var readTimeout: Int =0
        private set// 0~INT_MAX.

    /**
     * These counters are val objects, so copyFrom changes them in place and any holder of the same
     * reference sees the new counts.
     */
    val dnsRetryCounter: RetryCounter = RetryCounter(0)

    val ipRetryCounter: IpRetryCounter = IpRetryCounter(0)

    val retryState: RetryState = RetryState(0, false)

    val retryFlag: RetryFlag = RetryFlag()

    var ipCacheEnabled: Boolean = true

    var dnsCacheEnabled: Boolean = true

    var retryCount: Int = 0

    var networkKind: NetworkType = NetworkType.DEFAULT

    var dnsStrategy: TriState = TriState.NONE

    var ipStrategy: TriState = TriState.NONE

    var fallbackStrategy:TriState = TriState.NONE

    fun setDnsTimeout(timeout: Long, unit: TimeUnit) {
        this.dnsTimeout = timeoutToMillis(timeout, unit)
    }

    fun setConnectTimeout(timeout: Long, unit: TimeUnit) {
        this.connectTimeout = timeoutToMillis(timeout, unit)
    }

    fun setReadTimeout(timeout: Long, unit: TimeUnit) {
        this.readTimeout = timeoutToMillis(timeout, unit)
    }

    fun copyFrom(other: RequestAttachInfo?) {
        // A null argument leaves this instance unchanged; timeouts, cache switches, strategies and
        // retryFlag are never copied.
        other?.run {
            this@RequestAttachInfo.ipRetryCounter.retryTime = other.ipRetryCounter.retryTime
            this@RequestAttachInfo.dnsRetryCounter.retryTime = other.dnsRetryCounter.retryTime
            this@RequestAttachInfo.retryState.retryTime = other.retryState.retryTime
            this@RequestAttachInfo.retryState.retryStatus = other.retryState.retryStatus
        }
    }

    /**
     * For example, 3 SECONDS gives 3000, 0 gives 0, 1 MICROSECONDS becomes 0 ms and throws "too
     * small", and 3,000,000 SECONDS is 3,000,000,000 ms, which is above Int.MAX_VALUE and throws.
     */
    private fun timeoutToMillis(l: Long, timeUnit: TimeUnit): Int {
        if (l < 0L) {
            throw IllegalArgumentException("timeout < 0")
        } else if (timeUnit == null) {
            throw IllegalArgumentException("unit == null")
        } else {
            val millis = timeUnit.toMillis(l)
            if (millis > 2147483647L) {
                throw IllegalArgumentException("Timeout too large.")
            } else if (millis == 0L && l > 0L) {
                throw IllegalArgumentException("Timeout too small.")
            } else {
                return millis.toInt()
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else  {
            if (other !is RequestAttachInfo) { false }
            else {
                this.targetIp == other.targetIp
            }
        }
    }

    override fun hashCode(): Int {
        return this.targetIp.hashCode()
    }

    override fun toString(): String {
        return "RequestAttachInfo(targetIp=$targetIp)"
    }


}
