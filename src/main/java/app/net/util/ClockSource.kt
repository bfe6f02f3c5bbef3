/*
 * Returns epoch milliseconds from a Clock cached on API 26 and up, or from
 * System.currentTimeMillis below that. A read that finds no cached clock creates one but still
 * returns the system time for that call.
 */
package app.net.util

import android.os.Build
import java.time.Clock

internal object ClockSource {
    private var cachedClock: Any? = null

    internal fun initClock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            cachedClock == null
        ) synchronized(ClockSource::class.java) {
            cachedClock = Clock.systemDefaultZone()
        }
    }

    fun currentTimeMillis(): Long {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val clock = cachedClock
            if (clock is Clock) {
                return clock.millis()
            }
            initClock()
        }
        return System.currentTimeMillis()
    }
}
