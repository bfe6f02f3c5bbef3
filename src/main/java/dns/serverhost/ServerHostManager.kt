/*
 * Keeps a list of server addresses for each DNS host name and refreshes it from a remote endpoint
 * in the background. The list is read through a memory cache whose loader falls back to the
 * database. getServerHosts loads the stored entries and partitionHosts sorts them into valid and
 * expired. scheduleRefresh starts a fetch on the I/O executor once the per-host expiry time kept
 * in shared preferences has passed. requestHostList parses the newline-separated body with
 * parseHostInfo, writes the result to both the cache and the database, and stores the earliest
 * entry expiry as the next refresh time.
 */
package dns.serverhost

import android.text.TextUtils
import app.callback.DeviceInfo
import app.callback.RequestExecutor
import app.common.DefaultValue
import app.core.ConcurrentStringSet
import app.core.DeviceResource
import app.core.DnsConfig
import app.core.Env
import app.dns3.ExpirableList
import app.log2.CacheLoaderFactory
import app.net.util.TimeUtil
import app.net.util.orEmpty
import app.net.util.orZero
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.a.c
import com.heytap.nearx.a.d
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.callback.HttpDnsDao
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * httpStatHelper may be null, in which case reportSuccess and reportFailure send nothing.
 */
class ServerHostManager(
    private val envariant: Env,
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    private val httpStatHelper: HttpStatHelper?
) {
    /**
     * timeoutMs is passed as all three timeout values of the host-list request.
     */
    companion object {
        //获取IP的请求等待时间
        private val timeoutMs = 3000

    }

    /**
     * Holds the host names whose fetch is running, so that fetchOnce threads on the executor can
     * claim and release a host without an extra lock.
     */
    private val inFlightHosts = CopyOnWriteArraySet<String>()

    private val prefs by lazy { deviceResource.spConfig }
    private val logger by lazy { deviceResource.logger }
    private val deviceInfo by lazy { deviceResource.deviceInfo }
    /**
     * Host lists keyed by host name: requestHostList puts fresh lists here and getServerHosts
     * reads through it.
     */
    val hostCache by lazy { CacheLoaderFactory.create<ServerHostInfo>() }

    /**
     * 通过已注册的 RequestHandler 发送请求
     */
    @Throws(IOException::class)
    fun c.sendRequest(): d {
        // Throws NullPointerException when HeyCenter has no RequestExecutor registered;
        // requestHostList catches this along with its other exceptions.
        val service = HeyCenter.getService(RequestExecutor::class.java)
            ?: throw NullPointerException("null cannot be cast to non-null type com.heytap.common.iinterface.IRequestHandler")
        return service.doRequest(this)
    }

    /**
     * 首次调用 触发一次请求，获取主机列表
     */
    fun getServerHosts(host: String?): List<ServerHostInfo>? {
        // A null or empty host returns null without reading the cache or starting a refresh.
        if (host.isNullOrEmpty()) {
            return null
        }
        val appVersion = deviceInfo.getVersion().orEmpty()
        // On a cache miss the loader reads this host's list from the database, or uses an empty
        // list if there is none.
        val cached =
            hostCache.createKeyedLoader { databaseHelper.queryServerListByHost(host) ?: emptyList() }
                .setKey(host).load().toMutableList()
        val header = partitionHosts(host, appVersion, cached)

        header.list?.takeIf { it.isNotEmpty() }?.let { servers ->
            ConcurrentStringSet.addAll(servers.mapNotNull { it.host })
            val httpHosts = servers.filter { it.scheme != "https" }
            ConcurrentStringSet.addAll(
                httpHosts.map { it.presetHost.replace("http://", "") }
            )
        }

        logger.debug(
            "DnsServerHost.Manager",
            "get ip list ${host} from cache:${header.list},$header"
        )

        // A fresh list is returned with no refresh; a list that contains a host of "-" yields null
        // instead.
        if (!header.expired) {
            header.list?.takeIf { it.isNotEmpty() }?.let { servers ->
                if (servers.any { it.host == "-" }) {
                    return null
                }
                return header.list
            }
        }

        // Reached when the list is expired or empty; the fetch starts only if the stored expiry
        // time has passed, and it never blocks this call.
        scheduleRefresh(host)

        // Any non-empty list here is the expired one, returned stale while the refresh runs; a "-"
        // entry still yields null.
        header.list?.takeIf { it.isNotEmpty() }?.let { servers ->
            if (header.expired && servers.any { it.host == "-" }) {
                return null
            }
            return servers
        }
        return null
    }

    private fun fetchOnce(host: String, appVersion: String?) {
        // A host whose list is already being fetched is skipped, so repeated cache misses do not
        // start duplicate requests for it. The host is taken in one step and given back even when
        // the request throws.
        if (!inFlightHosts.add(host)) return
        try {
            requestHostList(host, appVersion)
        } finally {
            inFlightHosts.remove(host)
        }
    }

    private fun partitionHosts(
        host: String?,
        appVersion: String?,
        cached: MutableList<ServerHostInfo>?
    ): ExpirableList<ServerHostInfo> {
        val partitioned = ExpirableList<ServerHostInfo>()
        if (cached.isNullOrEmpty()) {
            return partitioned
        }
        val valid = ArrayList<ServerHostInfo>()
        val expired = ArrayList<ServerHostInfo>()
        val invalid = ArrayList<ServerHostInfo>()
        for (info in cached) {
            if (!info.isMatched(host, appVersion)) {
                continue
            }
            when {
                !info.isValid() -> invalid.add(info)
                info.isExpired() -> expired.add(info)
                else -> valid.add(info)
            }
        }
        // Invalid matched entries are dropped from the passed list; entries that did not match are
        // left in it.
        for (info in invalid) {
            cached.remove(info)
        }
        // Example: matched entries A (valid) and B (expired) give [A] with expired false; only B
        // gives [B] with expired true; no match gives an empty list with expired true.
        if (valid.isNotEmpty()) {
            partitioned.list = valid
            partitioned.expired = false
        } else {
            partitioned.list = expired
            partitioned.expired = true
        }
        return partitioned
    }

    private fun requestHostList(host: String, appVersion: String?): List<ServerHostInfo>? {
        var resolvedVersion = appVersion
        val baseUrl = HostUtil.urlProvider.baseUrl(envariant)
        val path = HostUtil.ApiPath.serverHost.path()
        val url = "$baseUrl$path?region=${envariant.region}"
        val request = c.a().a(url)
        request.a(timeoutMs, timeoutMs, timeoutMs)
        request.a("Connection", "Close")
        request.a(HostUtil.Header.gslb.key(), HostUtil.Header.gslb.value())
        request.a(
            "Package-Name",
            HeyCenter.getService(DeviceInfo::class.java)!!.getPackageName()
        )
        // The stored GSLB key is sent with the request, and the key from the response replaces it
        // afterwards.
        val oldGslbKey = deviceResource.getGslbKey()
        request.a("TAP-GSLB-KEY", oldGslbKey)
        // The prefix match ignores case, so a host beginning with "HTTPS:" also adds forceHttps=1.
        if (host.startsWith("https:", true)) {
            request.a("forceHttps", "1")
        }

        logger.debug(
            "DnsServerHost.Manager",
            "request host server. url:$url ,header:${request.a()}"
        )

        var port: Int? = null
        val response = try {
            val d = request.b().sendRequest()

            // A non-empty key from the response headers can replace the version used to tag the
            // parsed entries; saveGslbKey is called whatever the header holds.
            val newGslbKey = d.f()?.get("TAP-GSLB-KEY")
            if (!TextUtils.isEmpty(newGslbKey)) {
                if (appVersion == DefaultValue.DEFAULT.value() || oldGslbKey == resolvedVersion) {
                    resolvedVersion = newGslbKey
                }
            }
            deviceResource.saveGslbKey(newGslbKey)

            val extraHeaders = d.f()
            // Only a numeric httpdns_debug_port header sets port; any other value leaves it null.
            port = extraHeaders.get("httpdns_debug_port")?.toIntOrNull()
            HttpResponse.fromResponse(
                "DnsServerHost.Manager",
                url,
                d,
                true,
                envariant,
                logger
            )
        } catch (e: Exception) {
            // Any failure, including the NullPointerException for a missing executor, becomes an
            // unsuccessful HttpResponse, so the failure branch below reports and logs it.
            logger.error("DnsServerHost.Client", "request server ip failed", e)
            HttpResponse(null, false, null, e.toString())
        }


        if (response.isSuccess()) {
            reportSuccess(HostUtil.ApiPath.serverHost.path(), "", response.msg.orEmpty())
            val body = response.body

            if (!body.isNullOrEmpty()) {
                val hosts = mutableListOf<ServerHostInfo>()
                val expiredAt = TimeUtil.currentTimeMillis
                // Sets a provisional next expiry 300000 ms after now, so a body with no usable
                // line still delays the next fetch; it is overwritten below once entries parse.
                prefs.edit().putLong("server_host.expired_at" + host,expiredAt + 300000).apply()
                var minTTL= Long.MAX_VALUE
                // Splits the body into lines on either LF or CRLF.
                var entityList = body.split("\\r?\\n".toRegex()).iterator()

                while (entityList.hasNext()) {
                    val entity = entityList.next()
                    val info = parseHostInfo(host, resolvedVersion.orEmpty(), entity)
                    if (info != null && info.isValid()) {
                        if (!envariant.isDebug && port != null) {
                            info.port = port.orZero()
                        }
                        hosts.add(info)
                        // minTTL holds the earliest expiry timestamp among the parsed entries, not
                        // a duration.
                        if(minTTL>info.expiredAt){
                            minTTL=info.expiredAt.orZero()
                        }
                    }
                }

                if (hosts.isNotEmpty()) {
                    hostCache.createCore().put(host, hosts)
                    databaseHelper.updateServerHostList(host, resolvedVersion, hosts)
                    // The earliest expiry across all stored host lists can lower minTTL further.
                    // Example: new entries expiring at T+60000 and T+120000, plus a stored list
                    // expiring at T+30000, make T+30000 this host's next refresh time.
                    val allHaoss=databaseHelper.queryServerHostList().orEmpty()
                    for(h in allHaoss){
                       if(h.expiredAt < minTTL){
                          minTTL = h.expiredAt
                       }
                    }
                    if(minTTL != Long.MAX_VALUE){
                        prefs.edit().putLong("server_host.expired_at" + host,minTTL).apply()
                    }
                    return hosts

                }
            } else {
                logger.warn(
                    "DnsServerHost.Manager",
                    "updateServerHostThread success but body empty. msg:" + response.msg.orEmpty()
                )
            }
        } else {
            reportFailure(HostUtil.ApiPath.serverHost.path(), "", response.msg.orEmpty())
            logger.info(
                "DnsServerHost.Manager",
                "updateServerHostThread failed. msg:" + response.msg.orEmpty()
            )
        }
        // Null is returned on failure, on an empty body, or when no line is valid; the cache and
        // database then keep their earlier contents.
        return null
    }

    private fun scheduleRefresh(host: String) {
        // A missing key reads as 0, so the first call for a host always fetches.
        val nextExpireTime =
            prefs.getLong("server_host.expired_at" + host, 0L)
        if (TimeUtil.currentTimeMillis > nextExpireTime) {
            val appVersion = deviceInfo.getVersion()
            // The version is read on the calling thread and handed to the background fetch.
            deviceResource.ioExecutor.execute { fetchOnce(host, appVersion) }
        }
    }

    private fun parseHostInfo(
        host: String,
        appVersion: String,
        entity: String
    ): ServerHostInfo? {
        // Returns null for an empty line, fewer than three fields, a non-numeric or non-positive
        // TTL, or a non-numeric type.
        if (entity.isEmpty()) {
            return null
        }
        val array =
            entity.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        //服务商ip地址，过期秒数，类型(1:https)
        if (array.size < 3) {
            return null
        }
        var hostInfo: ServerHostInfo?
        hostInfo = ServerHostInfo(host, appVersion)
        // Example: "a,60,1" at time T gives host "a", expiredAt T+60000, scheme https and port
        // 443; a type of 0 gives http and port 80.
        hostInfo.host = array[0]
        try {
            val ttl = array[1].toInt()
            if (ttl <= 0) {
                return null
            }
            // Multiplying by 1000L does the arithmetic in Long, so a large TTL in seconds does not
            // overflow Int.
            hostInfo.expiredAt = ttl * 1000L + TimeUtil.currentTimeMillis
            val type = array[2]
            hostInfo.scheme = if (type.toInt() == 1) "https" else "http"
        } catch (e: Throwable) {
            return null
        }
        hostInfo.port = if ("https" == hostInfo.scheme) 443 else 80
        hostInfo.weight = 1

        return hostInfo
    }

    /**
     * Both call sites pass an empty string for region; the environment region and the device
     * region are sent as separate arguments.
     */
    private fun reportSuccess(path: String, region: String, message: String) {
        httpStatHelper?.reportHttpDns(
            true,
            path,
            region,
            envariant.region,
            deviceResource.deviceInfo.getRegion(),
            dnsConfig.getSourceHash(),
            message
        )

    }

    /**
     * Sends the same fields as reportSuccess with the success flag set to false; it is used when
     * the host-list request fails.
     */
    private fun reportFailure(path: String, region: String, message: String) {
        httpStatHelper?.reportHttpDns(
            false,
            path,
            region,
            envariant.region,
            deviceResource.deviceInfo.getRegion(),
            dnsConfig.getSourceHash(),
            message
        )

    }
}
