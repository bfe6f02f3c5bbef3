/*
 * Startup Runnable that clears the HttpDnsManager store when the FeatureFlags provider reports
 * enabled. In either case it then initialises AdgSourceStore with the context and logger.
 */
package app.network.setup

import android.content.SharedPreferences
import app.log2.Logger
import app.net.util.FeatureFlags
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import dns.callback.HttpDnsDao
import dns.callback.HttpDnsManager
import java.util.concurrent.ExecutorService
import app.adg.AdgSourceStore
import dns.serverhost.HostProvider

internal class StartupTask(
    val httpDnsManager: HttpDnsManager,
    val heyConfig: HeyConfig,
    val heyCenter: HeyCenter,
    val httpDnsDao: HttpDnsDao,
    val sharedPref: SharedPreferences,
    val hostListStore: HostProvider,
    val threadPoolExecutor: ExecutorService,
    val logger: Logger
) : Runnable {

    override fun run() {
        // A null provider counts as disabled, because the safe call yields null and null is not
        // equal to true.
        if (FeatureFlags.provider?.isEnabled() == true) {
            httpDnsManager.clearStore()
        }
        AdgSourceStore.initialize(heyConfig.context, logger)
    }
}
