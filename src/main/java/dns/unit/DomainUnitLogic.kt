/*
 * Tracks which unit set each host belongs to. The key joins host, aug and region, and a
 * process-wide cache sits in front of the database. findDnUnitSet reads through the cache and
 * loads from the database on a miss. directSave writes the cache, and the database if asked, only
 * when the set actually changes.
 */
package dns.unit

import app.core.DeviceResource
import app.core.DnsConfig
import app.log2.CacheLoaderFactory
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.callback.HttpDnsDao
import java.util.concurrent.ExecutorService

/**
 * The unit set each host belongs to, kept per host, aug and adg in memory and in the database.
 */
internal class DomainUnitLogic(
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    /**
     * Lazy, so the shared cache is fetched on first use. Every instance ends up with the same
     * factory, because getInstance creates only one per process.
     */
    val cache: CacheLoaderFactory<DomainUnitEntity> by lazy { getInstance(deviceResource.ioExecutor) }

    /**
     * Example: host "a.com", aug "x" and region "CN" give "a.comxCN"; the parts are joined with no
     * separator.
     */
    fun buildHostKey(host: String): String = host + dnsConfig.aug + deviceResource.deviceInfo.getRegion()

    /** The stored set, or null when the host has none yet. */
    fun findDnUnitSet(host: String): String? {
        return cache.createKeyedLoader {
            // Rows stored under another aug are dropped, so after the aug changes the old rows are
            // not seen.
            databaseHelper.getDnUnitSet(host).filter { it.aug == dnsConfig.aug }
        }.setKey(buildHostKey(host)).load().firstOrNull()?.dnUnitSet
    }

    /** Stores the set a server header names; true when it differs from the one known. */
    fun directSave(host: String, dnUnitSet: String, expire: Long, type: String, saveToDb: Boolean): Boolean {
        // Comparing first avoids rewriting the cache and database for an unchanged set. A host
        // with no stored set compares as null, so any given set is saved.
        if (findDnUnitSet(host) == dnUnitSet) return false
        val entity = DomainUnitEntity(dnUnitSet, expire, host, dnsConfig.aug, deviceResource.deviceInfo.getRegion())
        // The cache entry is replaced whether or not saveToDb is set, so a cache-only save lasts
        // only as long as the process.
        cache.createCore().put(buildHostKey(host), listOf(entity))
        if (saveToDb) databaseHelper.updateDnUnitSet(entity)
        return true
    }

    companion object {
        @Volatile
        private var sharedCache: CacheLoaderFactory<DomainUnitEntity>? = null

        fun defaultSet(): String = ""

        /** Marks a host the server put in no set. */
        fun getNullSetKey(): String = "null_set"

        fun getInstance(executor: ExecutorService): CacheLoaderFactory<DomainUnitEntity> {
            // Double-checked locking: the volatile read skips the lock once the cache exists, and
            // the second check under the lock stops two threads from each creating a factory.
            return sharedCache ?: synchronized(DomainUnitLogic::class.java) {
                sharedCache ?: CacheLoaderFactory.create<DomainUnitEntity>(executor).also { sharedCache = it }
            }
        }
    }
}
