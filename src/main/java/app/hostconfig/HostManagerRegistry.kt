/*
 * Hands out one HostConfigManager per product id, held weakly so an unused manager can be
 * collected and a later call builds a new one.
 */
package app.hostconfig

import com.heytap.nearx.cloudconfig.b_2
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class HostManagerRegistry private constructor() {

    private val cache: ConcurrentHashMap<String, WeakReference<HostConfigManager>>
        get() = cacheLazy.value

    fun getOrCreate(productId: String, heyCenter: HeyCenter, cloudConfigCtrl: b_2): HostConfigManager {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        // A cleared reference reads null and is replaced; heyCenter and cloudConfigCtrl are used
        // only when a manager is built.
        return cache[productId]?.get() ?: HostConfigManager(heyCenter, cloudConfigCtrl).also {
            cache[productId] = WeakReference(it)
        }
    }


    companion object {
        val instance = HostManagerRegistry()

        private val cacheLazy = lazy {
            ConcurrentHashMap<String, WeakReference<HostConfigManager>>()
        }
    }
}
