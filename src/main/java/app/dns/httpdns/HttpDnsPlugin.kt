/*
 * Connects the host manager for a product to HeyCenter and exposes its strategy and weight
 * lookups. setup must run first: it registers for events, loads host strategies, publishes the
 * manager as the resolver and creates the statistics reporter. attach then adds a
 * StrategyInterceptor that calls back into getStrategy and getIpWeight. Connection-failure events
 * arrive through dispatch and mark the failed address on the resolver.
 */
package app.dns.httpdns

import app.callback.ComponentLookup
import app.callback.Dispatcher
import app.hostconfig.HostManagerRegistry
import app.log2.HttpEvent
import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress

internal class HttpDnsPlugin : Dispatcher, DnsPlugin {
    @Volatile
    private var resolver: DnsPlugin.DnsResolver? = null
    @Volatile
    var statistics: DnsStatReporter? = null
        private set

    override fun setup(cloudConfigCtrl: b_2, heytapCenter: HeyCenter, productId: String) {
        // Registering as a listener is what routes CONNECTION_FAILED events to dispatch.
        heytapCenter.registerEvent(this)

        val hostManager = HostManagerRegistry.instance.getOrCreate(productId, heytapCenter, cloudConfigCtrl)
        // Strategies are loaded before the manager is stored in the volatile field, so lookups see
        // it only after loading.
        hostManager.loadHostStrategies()
        resolver = hostManager

        val callback = heytapCenter.getComponent(StatisticCallback::class.java)
        statistics = DnsStatReporter(heytapCenter.context, HttpStatHelper.APP_CODE, callback, heytapCenter.logger)
    }

    override fun dispatch(event: HttpEvent, lookup: ComponentLookup, vararg obj: Any) {
        when (event) {
            HttpEvent.CONNECTION_FAILED -> {
                if (obj.isNotEmpty()) {
                    val inetAddress = obj[0]
                    if (inetAddress is InetSocketAddress) {
                        // An unresolved socket address has no InetAddress, so an empty string is
                        // passed to markFailed and reported.
                        val address = inetAddress.address?.hostAddress ?: ""
                        resolver?.markFailed(address)
                        // The same address value goes to both the resolver and the report, so they
                        // always agree.
                        statistics?.report(
                            "10002", "host" to (inetAddress.address?.hostName
                                ?: ""), "address" to address
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun attach(heytapCenter: HeyCenter) {
        heytapCenter.addLookupInterceptors(StrategyInterceptor(this, heytapCenter.logger))
    }

    /**
     * Before setup runs, every host gets the strategy "default" instead of a resolver answer.
     */
    fun getStrategy(hostName: String): String {
        if (resolver == null) {
            return "default"
        }
        return resolver!!.resolve(hostName, false)
    }

    fun getIpWeight(address: String): Int {
        // An empty address gives 0 without asking the resolver, as does a missing resolver.
        if (address.isEmpty()) {
            return 0
        }
        return resolver?.getWeight(address) ?: 0
    }
}
