/*
 * Resolves IP addresses for a single host through an HTTP DNS service and keeps them in memory,
 * keyed by host plus config.getVersion(), and in a database. getDnsList counts calls in flight
 * under lock, which isBusy reads. It runs fetchDnsList under the instance monitor, which
 * clearRamCache also uses. fetchDnsList loads the database into ramCache once and then serves a
 * cached copy if it has one. Otherwise, unless onlyCache is set or the last server request was
 * under 60 s ago, it sends a signed request from buildSignedRequest and parses the response with
 * parseExtResponse. Fresh results are cached and written to the database on the io executor.
 */
package allnet.dns

import app.callback.ConfigProvider
import app.callback.DnsParser
import app.core.DeviceResource
import app.core.Env
import app.dns3.DnsType
import app.log2.Logger
import app.net.util.NullSafe
import app.net.util.SignUtil
import app.net.util.TimeUtil
import com.heytap.nearx.taphttp.core.HeyCenter
import dns.callback.HttpDnsDao
import dns.serverhost.HttpClient
import dns.serverhost.HttpConfig
import dns.serverhost.HttpRequest
import dns.serverhost.HostProvider
import java.util.Collections
import java.util.concurrent.ExecutorService
import okhttp6.httpdns.IpInfo
import org.json.JSONObject

class HttpDnsResolver(
    private val host: String,
    private val env: Env,
    private val deviceResource: DeviceResource,
    private val database: HttpDnsDao
){
    private val logger: Logger by lazy { deviceResource.logger }
    private val executor: ExecutorService by lazy { deviceResource.ioExecutor }
    private val config: ConfigProvider by lazy { deviceResource.deviceInfo }
    private val urlParser: DnsParser? by lazy { HeyCenter.getService(DnsParser::class.java) }
    private val httpClient: HttpClient by lazy {
        HttpClient(
            env,
            logger,
            null,
            HostProvider.create(env),
            deviceResource
        )
    }

    private val lock = Any()
    // Cached ip lists, keyed by host + carrier
    private val ramCache: MutableMap<String, MutableList<IpInfo>> = mutableMapOf()
    /**
     * Guarded by lock rather than the instance monitor, so isBusy never waits behind a running
     * lookup.
     */
    private var inFlightCount = 0
    /**
     * dbLoaded and lastRequestTime are touched only inside fetchDnsList, which runs under the
     * instance monitor.
     */
    private var dbLoaded = false
    private var lastRequestTime = 0L

    companion object {
        private const val TAG = "AllnetDnsSub"
        private const val KEY_RET = "ret"
        private const val KEY_ERRMSG = "errmsg"
        private const val KEY_VERSION = "version"
        private const val KEY_RESULT = "result"
        private const val KEY_IP = "ip"
        private const val KEY_TTL = "ttl"
        private const val KEY_WHITE = "white"
        private const val KEY_BLACK = "black"
        private const val KEY_EC_FILTER = "ecFilter"
    }

    /**
     * Holds a parsed server reply; ret stays -1 unless the body is read, and list holds only
     * non-empty, unexpired IPs.
     */
    data class ExtDnsResult (
        var ret: Int    = -1,
        var msg: String?  = null,
        var version: Int = 0,
        val list: MutableList<IpInfo>  = arrayListOf(),
        var white: Boolean = false,
        var black: Boolean = false,
        var ecFilter: Boolean = false
    ) {
        /**
         * Only a ret of exactly 200 counts; the default -1 and every parse failure do not.
         */
        fun isSuccess(): Boolean{
            return ret == 200
        }
    }

    /** Takes the lookup's lock, so a lookup running on another thread never sees it half-cleared. */
    @Synchronized
    fun clearRamCache() {
        ramCache.clear()
    }

    fun getDnsList(
        url: String,
        onlyCache: Boolean,
        appId: String,
        appSecret: String
    ): List<IpInfo>? {
        var dnsList: List<IpInfo>? = null
        // The call is counted before it takes the instance monitor, so callers still waiting
        // behind another lookup also make isBusy return true.
        synchronized(lock) {
            inFlightCount++
        }
        try {
            synchronized(this) {
                logger.debug(TAG, "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache")
                dnsList = fetchDnsList(url, onlyCache, appId, appSecret)
                logger.debug(TAG, "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache")
            }
        } finally {
            // This runs in finally so that a throwing lookup still lowers the count.
            synchronized(lock) { inFlightCount-- }
        }
        return dnsList
    }

    private fun fetchDnsList(
        url: String,
        onlyCache: Boolean,
        appId: String,
        appSecret: String
    ): List<IpInfo>? {
        val carrier = config.getVersion()
        // The flag is set before the query, so the database is read at most once even if the query
        // throws.
        if (!dbLoaded) {
            dbLoaded = true
            val ipInfoMap = database.queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET)
            // Each list is copied, so the cache holds its own lists apart from those the DAO
            // returned.
            ipInfoMap.forEach { (key, list) -> ramCache[key] = list.toMutableList() }
            logger.debug(TAG, "getDnsListImpl. read from db to cache. host:$host,$ipInfoMap,carrier:$carrier")
        }
        // Callers get a copy, so they cannot change the cached list; an empty cached list counts
        // as a miss below.
        val result = ramCache[host + carrier]?.toMutableList()
        if (result.isNullOrEmpty().not()) {
            logger.debug(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrier")
            return result
        }
        if (onlyCache) {
            logger.debug(TAG, "getDnsListImpl. return for only cache. host:$host, carrier:$carrier")
            return null
        }
        // Requests to the server are at least 60 s apart
        val now = TimeUtil.currentTimeMillis
        val diffTime = now - lastRequestTime
        // Example: if a request finished at 10,000 ms, a call at 55,000 ms (gap 45,000) returns
        // null, while a call at 70,000 ms may request again.
        if (diffTime < 60_000) {
            logger.debug(TAG, "getDnsListImpl. return for req gap less than 60_000 ms. host:$host, carrier:$carrier")
            return null
        }
        logger.debug(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrier")
        val req = buildSignedRequest(url, host, appId, appSecret)
        val serverResult = httpClient.execute(req)
        // The time is set after the call returns whether or not it produced IPs, so failed
        // requests are throttled too.
        lastRequestTime = TimeUtil.currentTimeMillis
        if (!serverResult.isNullOrEmpty()) {
            logger.debug(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")
            // When there is no cache entry, a new list is stored under host + carrier and then
            // filled with the server result.
            val uList = result ?: arrayListOf<IpInfo>().also { ramCache[host + carrier] = it }
            uList.clear()
            uList.addAll(serverResult)
            logger.debug(TAG, "getDnsListImpl. store to db. host:$host, carrier:$carrier")
            // The database write runs on the io executor, so the lookup returns without waiting
            // for it.
            executor.execute {
                database.insertOrReplaceIpInfo(serverResult)
            }
        }
        // A non-null but empty server result comes back as an empty read-only list, not as null.
        serverResult?.let {
            return Collections.unmodifiableList(it)
        }
        return null
    }

    private fun parseExtResponse(host: String, body: String?): ExtDnsResult {
        val result = ExtDnsResult()
        if (body.isNullOrEmpty()) {
            result.msg =  "empty body"
            return result
        }
        try {
            val jobj = JSONObject(body)
            // ret and version are required; a missing key throws and lands in the catch with ret
            // -1.
            result.ret = jobj.getInt(KEY_RET)
            result.version = jobj.getInt(KEY_VERSION)
            if (jobj.has(KEY_ERRMSG)) {
                result.msg = jobj.getString(KEY_ERRMSG)
            }
            if (jobj.has(KEY_RESULT)) {
                val inner = jobj.getJSONObject(KEY_RESULT)
                val ttl = inner.getInt(KEY_TTL)
                // A non-positive ttl rejects the whole reply, not just its IPs.
                if (ttl <= 0) throw IllegalArgumentException("Error: ttl <= 0")

                val ip = if (inner.has(KEY_IP)) inner.getString(KEY_IP) else null
                if (!ip.isNullOrEmpty()) {
                    // Splitting "a,,b," gives a, an empty entry and b, because the trailing empty
                    // piece is dropped; the empty middle entry is skipped below.
                    val ipArray = ip.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // With an empty host no IpInfo is built, so the list stays empty.
                    if (host.isNotEmpty()) {
                        for (s in ipArray) {
                            val info = IpInfo(
                                host,
                                DnsType.TYPE_HTTP_ALLNET.value,
                                ttl.toLong(),
                                NullSafe.orEmpty(config.getVersion()),
                                s
                            )
                            if (s.isNotEmpty() && !info.isExpire) {
                                result.list.add(info)
                            }
                        }
                    }
                }
                if (inner.has(KEY_WHITE)) result.white = inner.getBoolean(KEY_WHITE)
                if (inner.has(KEY_BLACK)) result.black = inner.getBoolean(KEY_BLACK)
                if (inner.has(KEY_EC_FILTER)) result.ecFilter = inner.getBoolean(KEY_EC_FILTER)
            }
        } catch (e: Throwable) {
            result.ret = -1
            result.msg = e.message
            logger.error(TAG, "parse ext dns data $result")
        }
        return result
    }

    /**
     * Returns true while any getDnsList call is waiting for or running a lookup.
     */
    fun isBusy(): Boolean {
        synchronized(lock) {
            return inFlightCount > 0
        }
    }

    private fun buildSignedRequest(
        localUrl: String,
        host: String,
        appId: String,
        appSecret: String
    ): HttpRequest<List<IpInfo>> {
        val info = urlParser?.parse(localUrl)
        // Scheme and host of the lookup url, with the port only when it is not the scheme's default
        val uri = NullSafe.orEmpty(info?.let {
            val portStr = if ((it.scheme == "http" && it.port == 80) || (it.scheme == "https" && it.port == 443)) ""
            else ":" + it.port
            it.scheme + "://" + host + portStr
        })
        val request = HttpRequest<List<IpInfo>>(HttpConfig.Default.create())
        // A null or empty list fails the result check.
        request.useResultChecker { list -> !list.isNullOrEmpty() }
        val mappedRequest = request.withResponseMapper { resp ->
            if (resp?.isSuccess() == true) {
                val extResult = parseExtResponse(host, resp.body)
                if (extResult.isSuccess()) extResult.list else emptyList()
            } else emptyList()
        }
        val ts = TimeUtil.currentTimeMillis.toString()
        // Fields are signed in a fixed order; the same ts goes into both the signature and the ts
        // parameter, and appSecret is signed but never sent.
        val sign = SignUtil.sign("appId=$appId&appSecret=$appSecret&dn=$host&ts=$ts")
        mappedRequest.apply {
            addParam("dn", host)
            addParam("ts", ts)
            addParam("appId", appId)
            addParam("sign", sign)
            addParam("uri", uri)
            addParam("f", "json")
        }
        return mappedRequest
    }
}
