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
    val iAppConfig: HeyConfig,
    val heyCenter: HeyCenter,
    val ipv6Updater: DnsPlugin,
    val _dnsLogger: Logger
) : Runnable {

    override fun run() {
        // Later steps force-unwrap this result. A null makes run() throw at the first such step
        // and skips the rest, except inside the net-detect try.
        val cloudConfig = OooO0OO_2.OooO0OO(OooO0OO_2.OooO0Oo, heyCenter, iAppConfig)
        if (iAppConfig.iPv6Config.getUseIpv6Switcher()) {
            ipv6Updater.setup(cloudConfig!!, heyCenter, iAppConfig.cloudProductId)
        }
        if (iAppConfig.appTraceConfig.isEnabled()) {
            val tracer = a.a(iAppConfig.cloudProductId, _dnsLogger)
            tracer.a(cloudConfig!!)
        }
        if (iAppConfig.enableNetDetect) {
            // Any failure here, including a null config, is swallowed so the later registrations
            // still run.
            try {
                val detectorManager = f.a(iAppConfig.context, iAppConfig.cloudProductId, cloudConfig!!)
                heyCenter.regComponent(NetworkDetectorManager::class.java, detectorManager)
                val detectListener = iAppConfig.detectListener
                if (detectListener != null) {
                    heyCenter.regComponent(HeadersListener::class.java, detectListener)
                }
            } catch (e: Throwable) {
                // Ignore
            }
        }
        // Each product-id step is skipped for a blank id. The component is registered before it is
        // given the config.
        if (iAppConfig.cloudProductId.isNotBlank()) {
            val retryComp = x.a(iAppConfig.cloudProductId)
            heyCenter.regComponent(v::class.java, retryComp)
            retryComp.a(cloudConfig!!)
        }
        if (iAppConfig.cloudProductId.isNotBlank()) {
            val rootComp = n.a(iAppConfig.cloudProductId)
            rootComp.a(cloudConfig!!, heyCenter)
        }
        if (iAppConfig.enableCollector) {
            TrackException.initExceptionProcess(iAppConfig.context, HttpStatHelper.APP_CODE)
        }
    }
}
