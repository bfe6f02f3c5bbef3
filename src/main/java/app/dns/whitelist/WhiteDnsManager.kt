/*
 * Keeps a domain whitelist in three places: the database behind HttpDnsDao, an in-memory cache
 * entry under one fixed key, and a last-pull timestamp in shared preferences. Reads go through
 * whiteDomainCache, which loads from the database. When that list is empty, was never pulled, or
 * the pull is older than the expiry period, whiteListLoader fetches the comma-separated list from
 * the server, stores it and records the pull time. resendWhiteList fetches directly and also
 * replaces the cache entry, notifies listeners and clears latelyIp on address entries. Both fetch
 * paths share the requesting flag, so only one whitelist request runs at a time.
 */
package app.dns.whitelist

import app.callback.DeviceInfo
import app.core.DeviceResource
import app.core.DnsConfig
import app.core.Env
import app.dns.AddressResolver
import app.log2.CacheLoaderFactory
import app.net.util.NullSafe
import app.net.util.TimeUtil
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.callback.DnsListeners
import dns.callback.HttpDnsDao
import dns.serverhost.HttpClient
import dns.serverhost.HttpRequest
import dns.serverhost.ServerHostConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 域名白名单管理类
 */
internal class WhiteDnsManager(
    private val dnsEnv: Env,
    private val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val httpClient: HttpClient?,
    private val statHelper: HttpStatHelper?,
) {

    private val logger by lazy { deviceResource.logger }

    /** 内存缓存 */
    val domainCache by lazy { getInstance(deviceResource.ioExecutor) }
    /**
     * Taken with compareAndSet before a request and reset after it, so a second caller returns at
     * once with an empty result instead of waiting or sending a duplicate request.
     */
    private val requesting = AtomicBoolean(false)
    private val deviceId by lazy {
        NullSafe.orEmpty(
            HeyCenter.getService(DeviceInfo::class.java)?.getVersion()
        )
    }

    //白名单请求
    private val whiteListRequest by lazy {
        // The device version read below is sent as the TAP-APP header on every whitelist request.
        HttpRequest<List<DomainWhiteEntity>?>(
            ServerHostConfig.Defaults.defaultUrl(), true,
            mutableMapOf("TAP-APP" to deviceId)
        ).apply {
            // A null or empty list counts as a failed result for the request.
            useResultChecker { entities ->
                !entities.isNullOrEmpty()
            }
        }.let { request ->
            request.withResponseMapper { response ->
                if (response?.isSuccess() == true) {
                    // Each response is reported with an empty stage and its error code; a null
                    // response is reported as a failure with a null code.
                    reportSuccess(request.path, "", response.errorCode)
                } else {
                    reportFailure(request.path, "", response?.errorCode)
                }
                // The body is split on commas and blank pieces are dropped, e.g. "a.com,,b.com"
                // gives two entities; a null response or body maps to null.
                response?.body?.split(",")?.filter { it.isNotBlank() }?.map { it ->
                    DomainWhiteEntity(it)
                }
            }
        }
    }

    /**
     * Reads the stored list from the database under WHITE_LIST_KEY, the same key whiteListLoader
     * and the direct cache writes use.
     */
    private val whiteDomainCache by lazy {
        domainCache.createKeyedLoader {
            databaseHelper.getWhiteDomainList()
        }.setKey(WHITE_LIST_KEY)
    }

    //懒加载缓存加载器
    private val whiteListLoader by lazy {
        // Network-backed loader for the same key; refreshWhen makes it fetch again once
        // isPullExpired turns true.
        domainCache.createPagedLoader {
            if (requesting.compareAndSet(false, true)) {
                logger.info(TAG, "send white list request.")
                val body = httpClient?.execute(whiteListRequest)
                // Only a non-empty result replaces the database list and moves the pull time; a
                // null result becomes an empty list below.
                if (!body.isNullOrEmpty()) {
                    databaseHelper.updateWhiteDomainList(body)
                    savePullTime()
                    logger.debug(
                        TAG,
                        "get white list from net ,size is ${body.size},update time ${TimeUtil.formatNow}"
                    )
                }
                requesting.set(false)
                body ?: emptyList()
            } else {
                logger.info(TAG, "has already request white ..")
                emptyList()
            }
        }.refreshWhen { isPullExpired() }.setKey(WHITE_LIST_KEY)
    }

    //构建域名存储key值
    fun buildCacheKey(hostName: String, version: String?): String {
        val businessKey = dnsConfig.getSourceHash().ifBlank { "-1" }
        // e.g. host "a.com", version "p" and a blank sourceHash give "a.comp-1"; a null version
        // becomes "null" in the key.
        return "$hostName$version$businessKey"
    }

    private fun reportFailure(path: String, stage: String, errorCode: String?) {
        statHelper?.reportHttpDns(
            false, path, stage, dnsEnv.appId,
            deviceResource.deviceInfo.getName(), dnsConfig.getSourceHash(), errorCode
        )
    }

    //上报
    private fun reportSuccess(path: String, stage: String, errorCode: String?) {
        statHelper?.reportHttpDns(
            true, path, stage, dnsEnv.appId,
            deviceResource.deviceInfo.getName(), dnsConfig.getSourceHash(), errorCode
        )
    }

    /**
     * Seeds the database with a built-in list only when it holds nothing and no pull time was ever
     * saved, so it never overwrites a server list; a null list does nothing.
     */
    fun setInnerWhiteList(list: List<String>?) {
        list?.let {
            val cacheDns = databaseHelper.getWhiteDomainList()
            val time =
                deviceResource.spConfig.getLong(KEY_SP_DOMAIN_NAME_PULL_TIME, 0L)
            if (cacheDns.isEmpty() && time == 0L) {
                logger.debug(TAG, "setInnerWhiteList:$list")
                databaseHelper.updateWhiteDomainList(
                    it.map { host ->
                        DomainWhiteEntity(host)
                    }
                )
            }
        }
    }

    //是否强制走本地dns解析
    fun isForceLocalDns(hostName: String): Boolean {
        // Per-host preference flag named after the host; it defaults to false when unset.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$hostName", false)
    }

    //检查 缓存加载器 是否已经有了白名单
    fun ensureWhiteList() {
        // Starts a load when the cached list is empty or the last pull is older than the expiry
        // period.
        if (whiteDomainCache.load().isEmpty() || isPullExpired()) {
            whiteListLoader.ensureLoaded()
        }
    }

    /**
     * 检查host是否在白名单缓存中，未命中且本地为空或从未拉取过时请求白名单
     *
     * @param hostName
     *
     * @return 命中缓存返回true，否则返回false
     */
    fun isHostInWhiteList(hostName: String): Boolean {
        // Three outcomes: a hit refreshes only if no pull was ever recorded; a miss with a
        // non-empty list and a recorded pull does nothing; any other miss refreshes. E.g. an empty
        // list with pull time 0 refreshes. The return value reflects the list as it was before any
        // refresh.
        val lastPullTime =
            deviceResource.spConfig.getLong(KEY_SP_DOMAIN_NAME_PULL_TIME, 0L)
        val hosts = whiteDomainCache.load().map { it.host }
        val inList = hosts.contains(hostName)
        if (inList) {
            logger.debug(TAG, "host:$hostName hit cache ,last update time is $lastPullTime")
            if (lastPullTime == 0L) whiteListLoader.refresh()
        } else if (lastPullTime != 0L && hosts.isNotEmpty()) {
            logger.debug(
                TAG,
                "host:$hostName cache not hit ,last update time is $lastPullTime"
            )
        } else {
            logger.debug(
                TAG,
                "host:$hostName not hit cache，" +
                    "local size is ${hosts.size}" +
                    ",last update time is $lastPullTime and will send request "
            )
            whiteListLoader.refresh()
        }
        return inList
    }

    /** Drops the stored and cached list and its pull time, so the next check pulls afresh. */
    fun clear() {
        databaseHelper.updateWhiteDomainList(emptyList())
        domainCache.createCore().remove(WHITE_LIST_KEY)
        deviceResource.spConfig.edit().remove(KEY_SP_DOMAIN_NAME_PULL_TIME).apply()
    }

    /**
     * Appends the host to both the database and the cached list without changing the pull time, so
     * it does not delay the next expiry check.
     */
    fun addWhiteHost(hostName: String) {
        databaseHelper.addWhiteList(listOf(DomainWhiteEntity(hostName)))
        val cache = domainCache.createCore()
        cache.put(
            WHITE_LIST_KEY,
            cache[WHITE_LIST_KEY].toMutableList().apply {
                add(DomainWhiteEntity(hostName))
            }
        )
    }

    /**
     * 检查域名间隔时间是否过期
     */
    @Synchronized
    fun isPullExpired(): Boolean {
        val lastPullTime = deviceResource.spConfig.getLong(KEY_SP_DOMAIN_NAME_PULL_TIME, 0L)
        // With no saved time the stored value is 0, so the difference is the full current epoch
        // time and the check is always true; otherwise it expires once 604800000 ms have passed.
        return TimeUtil.currentTimeMillis - lastPullTime >= expiredPeriod
    }

    //更新白名单列表
    fun resendWhiteList(): Boolean {
        var update = false
        // Returns true only when a non-empty list was fetched and stored; it returns false when
        // another request holds the flag, the client is null or the list is empty.
        if (requesting.compareAndSet(false, true)) {
            logger.debug(TAG, "resend white list request.")
            val body = httpClient?.execute(whiteListRequest)
            if (body != null) {
                logger.debug(
                    TAG,
                    "refresh white list from net ,size is ${body.size},update time ${TimeUtil.formatNow}"
                )
                if (body.isNotEmpty()) {
                    databaseHelper.updateWhiteDomainList(body)
                    savePullTime()
                    //更新内存内的域名白名单
                    domainCache.createCore().put(WHITE_LIST_KEY, body)
                    DnsListeners.notifyWhiteListUpdated(body.map { it.host })
                    update = true
                    // Clears latelyIp on cached address entries keyed by each new host under the
                    // device's version, as AddressResolver keys them.
                    body.forEach { it ->
                        deviceResource.deviceInfo.getVersion().let { version ->
                            val cacheKEY = buildCacheKey(it.host, version)
                            // Each new host is keyed with the device version, so only entries
                            // stored under that same version have latelyIp cleared.
                            AddressResolver.getInstance(deviceResource.ioExecutor).createCore()[cacheKEY].forEach { v ->
                                v?.latelyIp = null
                            }
                        }
                    }
                }
            }
            requesting.set(false)
        }
        return update
    }

    @Synchronized
    private fun savePullTime() {
        // Records the current time in milliseconds; isPullExpired and isHostInWhiteList measure
        // against this value.
        deviceResource.spConfig.edit().putLong(KEY_SP_DOMAIN_NAME_PULL_TIME, TimeUtil.currentTimeMillis).apply()
    }

    companion object {

        private const val TAG = "WhiteDnsLogic"
        private const val WHITE_LIST_KEY = "white_domain_cache_key"
        /**
         * Preference key for the last successful pull time; clear removes it, which makes the next
         * check count as never pulled.
         */
        private const val KEY_SP_DOMAIN_NAME_PULL_TIME = "dn_list_pull_time"

        // 白名单拉取有效期：7天
        private const val expiredPeriod = 604800000L

        /**
         * Volatile so the double-checked creation below publishes one factory to all threads.
         */
        @Volatile
        private var whiteListCache: CacheLoaderFactory<DomainWhiteEntity>? = null
        /**
         * Every WhiteDnsManager shares this one factory; only the executor from the first call is
         * used, and executors passed later are ignored.
         */
        fun getInstance(executor: ExecutorService): CacheLoaderFactory<DomainWhiteEntity> {
            if (whiteListCache == null) {
                synchronized(WhiteDnsManager::class.java) {
                    if (whiteListCache == null) {
                        whiteListCache = CacheLoaderFactory.create(executor)
                    }
                }
            }
            return whiteListCache!!
        }
    }
}
