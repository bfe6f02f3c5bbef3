/*
 * Holds time-formatting helpers and a millisecond time source that forwards to ClockSource.
 */
package app.net.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object TimeUtil {
    @JvmStatic
    val formatNow: String
        get() {
            // Builds a new formatter on each call, in the default locale.
            val format = SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS")
            val date = Date()
            return format.format(date)
        }

    @JvmStatic
    val currentTimeMillis: Long
        get() = ClockSource.currentTimeMillis()

    /**
     * Created on first use and shared afterwards, and always uses the US locale.
     */
    internal val format by lazy {
        SimpleDateFormat("dd HH:mm:ss", Locale.US)
    }
}
