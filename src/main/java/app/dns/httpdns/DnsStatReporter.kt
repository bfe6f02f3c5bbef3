/*
 * Holds the context, app code, statistic callback and logger needed for DNS statistics, but report
 * only writes each event to the debug log. Package name and version code are read from the context
 * lazily, on first access.
 */
package app.dns.httpdns

import android.content.Context
import app.log2.Logger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DnsStatReporter(
    val context: Context,
    private val appCode: Int = HttpStatHelper.APP_CODE,
    private val callback: StatisticCallback?,
    private val logger: Logger?,
    private val executor: Executor = Executors.newSingleThreadExecutor(),
) {
    private val packageName: String by lazy {
        context.packageName
    }
    /**
     * Any failure while reading the package info, including a missing package, gives 0 instead of
     * an exception.
     */
    private val versionCode: Int by lazy {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionCode
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * The pairs are turned into a map for the log line, so a repeated key shows only its last
     * value.
     */
    fun report(event: String, vararg keyValue: Pair<String, String>) {
        logger?.debug("IPv6 StatHandler", "event $event,value ${keyValue.toMap()}")
    }
}
