package app.network.setup

import allnet.dns.AllnetDnsConfig
import android.content.SharedPreferences
import app.callback.EventReporter
import app.core.BuildType
import app.core.DnsConfig
import app.core.Env
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.callback.HttpDnsDao
import dns.callback.HttpDnsManager
import dns.serverhost.HostProvider
import dns.serverhost.ServerHostConfig
import org.json.JSONObject

/**
 * The HTTP-DNS part of the network start: the manager for the settings' region and server,
 * registered as the framework's EventReporter, then the startup task.
 */
internal object HttpDnsSetup {
    @JvmStatic
    fun start(heyCenter: HeyCenter, heyConfig: HeyConfig, prefs: SharedPreferences, settings: JSONObject): HttpDnsManager {
        val context = heyCenter.getContext()
        val logger = heyCenter.getLogger()
        ServerHostConfig.serverUrl = settings.optString("server")
        val region = settings.optString("region")
        val appId = settings.optString("allnetAppId")
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        val env = Env(BuildType.RELEASE, region, appId)
        val dao = HttpDnsDao.getOrCreate(context, logger)
        heyCenter.regComponent(HttpStatHelper::class.java, heyCenter.getStatHelper())
        val manager = HttpDnsManager(
            heyCenter, env, DnsConfig(true, region, version),
            AllnetDnsConfig(appId.isNotEmpty(), region, appId, settings.optString("allnetAppSecret")),
            dao, prefs, heyCenter.getStatHelper(), null
        )
        heyCenter.regComponent(EventReporter::class.java, manager)
        StartupTask(
            manager, heyConfig, heyCenter, dao, prefs, HostProvider.create(env, manager.dnsResolver),
            HeyCenter.getIOExcPool(), logger
        ).run()
        return manager
    }
}
