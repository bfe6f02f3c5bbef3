/*
 * Looks up the HTTP-type address record for a host through a cache shared by every instance. The
 * loader is keyed by host, the device's version and the config's source hash. The database is
 * queried only through the mapper that is handed to that loader. The first result of the loader is
 * returned, or null when it yields none.
 */
package app.dns

import com.heytap.httpdns.dnsList.AddressInfo

import java.util.concurrent.ExecutorService

import app.callback.ConfigProvider
import app.core.DeviceResource
import app.core.DnsConfig
import app.dns3.DnsType
import app.log2.CacheLoaderFactory
import app.net.util.NullSafe

import dns.callback.HttpDnsDao

class AddressResolver(
    private val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val database: HttpDnsDao
) {


    /**
     * Built on first access from the shared companion instance, so the executor only matters for
     * the first resolver in the process that touches it.
     */
    val cache: CacheLoaderFactory<AddressInfo?> by lazy {
        getInstance(deviceResource.ioExecutor)
    }

    val resolverInfo: ConfigProvider by lazy {
        deviceResource.deviceInfo
    }


    fun resolve(host: String): AddressInfo? {
        val version = resolverInfo.getVersion()
        val cacheKey = buildCacheKey(host, version)
        val dataMapper = createReadDataMapper(host, version)
        return cache
            .createKeyedLoader(dataMapper).setKey(cacheKey)
            .load()
            .firstOrNull()
    }

    /**
     * Version "3", host "a.com" and a blank source hash give "a.com3-1". A null version is
     * appended as the text "null".
     */
    fun buildCacheKey(host: String, version: String?): String {
        val sourceHash = dnsConfig.getSourceHash()
        return buildString {
            append(host)
            append(version)
            append(if (sourceHash.isBlank())"-1" else sourceHash)
        }
    }


    /**
     * Returns a deferred query that runs only when the loader calls it. A missing row becomes an
     * empty list rather than a list holding null.
     */
    private fun createReadDataMapper(
        host: String,
        version: String?
    ): () -> List<AddressInfo?> = {
            val addressInfo = database.queryAddressInfo(
                host,
                DnsType.TYPE_HTTP,
                NullSafe.orEmpty(version)
            )
            if (addressInfo == null)emptyList()else listOf(addressInfo)
        }

    companion object{
        @Volatile
        private var sharedCache: CacheLoaderFactory<AddressInfo?>? = null
        /**
         * Double-checked locking on the volatile field means only one factory is ever created.
         * Later callers get it whatever executor they pass.
         */
        fun getInstance(executor: ExecutorService): CacheLoaderFactory<AddressInfo?> {
            if (sharedCache == null) {
                synchronized(AddressResolver::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheLoaderFactory.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }
}
