/*
 * Runnable that builds one cloud config from OooO0OO_2 with the HeyCenter and HeyConfig, then
 * hands it to each feature that HeyConfig enables. The features are IPv6 setup through the
 * DnsPlugin, app tracing, network detection, two components keyed by the product id, and exception
 * collection. Each enabled block force-unwraps the config, so a null config throws at the first
 * such block. Components registered in heyCenter can later be looked up by class.
 */
package app.network.setup

import app.callback.HeadersListener
import app.dns.httpdns.DnsPlugin
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.util.f
import com.heytap.nearx.tap.a
import com.heytap.nearx.tap.n
import com.heytap.nearx.tap.v
import com.heytap.nearx.tap.x
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.dns.OooO0OO_2
import app.log2.Logger

class NetworkInitTask(
    val heyConfig: HeyConfig,
    val heyCenter: HeyCenter,
    val ipv6Updater: DnsPlugin,
    val logger: Logger
) : Runnable {

    override fun run() {
        val cloudConfig = OooO0OO_2.OooO0OO(OooO0OO_2.OooO0Oo, heyCenter, heyConfig)
        if (heyConfig.iPv6Config.getUseIpv6Switcher()) {
            ipv6Updater.setup(cloudConfig!!, heyCenter, heyConfig.cloudProductId)
        }
        if (heyConfig.appTraceConfig.isEnabled()) {
            val tracer = a.a(heyConfig.cloudProductId, logger)
            tracer.a(cloudConfig!!)
        }
        if (heyConfig.enableNetDetect) {
            // A failure in this block, including a null cloudConfig, is swallowed, so the later
            // blocks still run.
            try {
                val detectorManager = f.a(heyConfig.context, heyConfig.cloudProductId, cloudConfig!!)
                heyCenter.regComponent(NetworkDetectorManager::class.java, detectorManager)
                val detectListener = heyConfig.detectListener
                // A listener is registered under HeadersListener only when one is set.
                if (detectListener != null) {
                    heyCenter.regComponent(HeadersListener::class.java, detectListener)
                }
            } catch (e: Throwable) {
                // Ignore
            }
        }
        // A blank cloudProductId such as "  " skips this block and the next one.
        if (heyConfig.cloudProductId.isNotBlank()) {
            val retryComp = x.a(heyConfig.cloudProductId)
            heyCenter.regComponent(v::class.java, retryComp)
            retryComp.a(cloudConfig!!)
        }
        if (heyConfig.cloudProductId.isNotBlank()) {
            val rootComp = n.a(heyConfig.cloudProductId)
            rootComp.a(cloudConfig!!, heyCenter)
        }
        if (heyConfig.enableCollector) {
            TrackException.initExceptionProcess(heyConfig.context, HttpStatHelper.APP_CODE)
        }
    }
}
