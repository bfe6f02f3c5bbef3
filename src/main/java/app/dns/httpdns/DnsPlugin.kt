/*
 * Declares the DNS plugin contract (one-time setup, then attaching to the lookup chain) and the
 * resolver it consults; the factory returns the HttpDnsPlugin implementation.
 */
package app.dns.httpdns

import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.taphttp.core.HeyCenter

interface DnsPlugin {
    fun setup(cloudConfigCtrl: b_2, heytapCenter: HeyCenter, productId: String)
    /**
     * 将主流程拦截链进行扩展
     */
    fun attach(heytapCenter: HeyCenter)

    interface DnsResolver {
        fun resolve(host: String, usedNetDirect: Boolean): String
        fun getWeight(address: String): Int
        fun markFailed(address: String)
    }

    companion object DnsPluginFactory {
        /**
         * Builds a new instance on each call, so callers that need shared resolver state must keep
         * the result.
         */
        fun create(): DnsPlugin {
            return HttpDnsPlugin()
        }
    }
}
