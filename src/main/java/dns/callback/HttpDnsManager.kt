/*
 * Builds the httpdns stack for a HeyCenter and hooks it into the center's lookup, request-header
 * and response-header chains. The whitelist manager and its interceptor are always set up. The
 * combined resolver, unit logic and address resolver are created only when httpdns or allnet is
 * enabled; otherwise they stay null, and the methods here reach dnsCore only through safe calls
 * that fall back to false. Outgoing requests get TAP-SET, local headers and Route-Data from
 * buildRequestHeaders, and TAP-GSLB response headers are stored back through handleGslbHeaders.
 * Connection outcomes arrive in report, which marks matching IPs, persists them and may schedule a
 * host refresh.
 */
package dns.callback

import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import allnet.dns.AllnetDnsConfig
import allnet.dns.AllnetHttpDnsLogic
import app.callback.ConfigProvider
import app.callback.DnsParser
import app.callback.EventReporter
import app.callback.HeaderProvider
import app.callback.Transformer
import app.command.SpKeys
import app.core.DeviceResource
import app.core.DnsConfig
import app.core.Env
import app.dns.AddressResolver
import app.dns.whitelist.WhiteDnsManager
import app.dns.whitelist.DomainWhiteInterceptor
import app.dns2.DnsCombineInterceptor
import app.dns2.DnsCombineLogic
import app.dns3.DnsType
import app.log2.CacheLoaderFactory
import app.net.util.NullSafe
import app.net.util.TimeUtil
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.serverhost.HostProvider
import dns.serverhost.HttpClient
import dns.serverhost.ServerHostManager
import dns.unit.DomainUnitLogic
import okhttp6.httpdns.IpInfo
import java.util.concurrent.ExecutorService

/**
 * httpdns 逻辑的门面
 *
 *   1. [DnsCore] 用于检查域名是否命中 httpdns 白名单
 *   2. [DnsUnionResolver] 为 httpdns 的实现，负责解析 httpdns 域名，
 *   仅在开启 httpdns 或 allnet 时创建
 *   3. [DomainUnitLogic] 提供 单位化 相关逻辑
 *   4. [ServerHostManager] 提供 httpdns 域名解析使用的服务地址
 *   5. [AddressResolver] 提供 addr 地址解析相关逻辑
 */
internal class HttpDnsManager(
    private val heyCenter: HeyCenter,
    val envVar: Env,
    val httpDnsConfig: DnsConfig,
    val allnetDnsConfig: AllnetDnsConfig,
    val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    val statTracker: HttpStatHelper?,
    private val executor: ExecutorService?
) : EventReporter {
    /**
     * 设备资源环境
     */
    val dnsManager: DeviceResource = DeviceResource(
        heyCenter.getContext(),
        heyCenter.getLogger(),
        spConfig,
        heyCenter.getComponent(ConfigProvider::class.java)!!,
        executor ?: HeyCenter.getIOExcPool()
    )

    /**
     * Must be built before resolverInfo, because the lazy HttpClient reads it through
     * HostProvider.create.
     */
    val dnsResolver: ServerHostManager = ServerHostManager(
        envVar, httpDnsConfig, dnsManager,
        dnsDao, heyCenter.getComponent(HttpStatHelper::class.java)
    )
    /**
     * 基于 [dnsResolver] 构建的服务地址信息
     */
    private val resolverInfo = lazy {
        // The first read of value happens while dnsStore is built, so WhiteDnsManager and
        // DnsCombineLogic share this one HttpClient instance.
        HttpClient(
            envVar, dnsManager.logger, statTracker,
            HostProvider.create(envVar, dnsResolver), dnsManager
        )
    }

    /**
     *  httpdns 域名白名单检测
     */
    val dnsStore = WhiteDnsManager(
        envVar, httpDnsConfig, dnsManager,
        dnsDao, resolverInfo.value, heyCenter.getComponent(HttpStatHelper::class.java)
    )

    /**
     * httpdns 解析器，仅在开启 httpdns 或 allnet 时创建
     */
    var dnsCore: DnsCombineLogic? = null
        /**
         * Only the init block assigns this, so it stays null unless httpdns or allnet is enabled.
         */
        private set
    /**
     * 域名单位化逻辑
     */
    var dnsDispatcher: DomainUnitLogic? = null
        private set

    /**
     * Created together with dnsCore, so it is null in the same cases.
     */
    var dnsSwitcher: AddressResolver? = null
        private set

    init {
        heyCenter.run {
            dnsStore.also {
                // The inner whitelist is set asynchronously on the io executor, while the
                // interceptor below is registered at once, so early lookups can run before the
                // inner list is in place.
                dnsManager.ioExecutor.execute {
                    it.setInnerWhiteList(httpDnsConfig.innerList)
                }
                addLookupInterceptors(DomainWhiteInterceptor(it, heyCenter.getLogger()))
            }
            // Either switch creates the combined resolver; the interceptor receives both flags and
            // the allnet callback.
            if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {
                val dnsCoreInstance = DnsCombineLogic(
                    envVar, httpDnsConfig, dnsManager,
                    dnsDao, resolverInfo.value, heyCenter.getComponent(HttpStatHelper::class.java)
                )
                addLookupInterceptors(
                    DnsCombineInterceptor(
                        dnsCoreInstance, heyCenter.getLogger(), httpDnsConfig.enableHttpDns,
                        allnetDnsConfig.enable, allnetDnsConfig.extDnsCallback
                    )
                )
                dnsCore = dnsCoreInstance
                dnsDispatcher = DomainUnitLogic(
                    httpDnsConfig, dnsManager,
                    dnsDao, heyCenter.getComponent(HttpStatHelper::class.java)
                )
                dnsSwitcher = AddressResolver(
                    httpDnsConfig,
                    dnsManager,
                    dnsDao
                )
            }
            // Allnet init does not depend on httpdns, and it uses the same executor fallback as
            // DeviceResource.
            if (allnetDnsConfig.enable) {
                AllnetHttpDnsLogic.init(
                    dnsManager.context,
                    allnetDnsConfig.region,
                    allnetDnsConfig.appId,
                    allnetDnsConfig.appSecret,
                    executor ?: HeyCenter.getIOExcPool(),
                    dnsManager
                )
            }
            // The handler hands the center a mutable copy of the built headers.
            addRequestHeaderHandle(HeaderProvider { url -> buildRequestHeaders(url).toMutableMap() })
            addResponseHeaderInterceptors(Transformer { url, headerGet ->
                handleGslbHeaders(url, headerGet)
            })
        }
    }

    /**
     * Declared after init, so the handlers registered there use it only when they run; SpKeys is
     * created on first use with this manager.
     */
    val localDns: SpKeys by lazy { SpKeys(this) }

    /**
     * The lambda resends the whitelist only when forced or the last pull has expired. With sync it
     * returns that result. Otherwise it runs on the io executor and false is returned at once, for
     * example forcible=true and sync=false yields false even though a resend is scheduled.
     */
    fun tryRefresh(forcible: Boolean, sync: Boolean): Boolean {
        return {
            if (forcible || dnsStore.isPullExpired()) {
                dnsStore.resendWhiteList()
            } else false
        }.let { invoke ->
            if (sync) invoke()
            else dnsManager.ioExecutor.execute { invoke() }.let { false }
        }
    }

    /**
     * Each host that starts a request is added to the whitelist.
     */
    override fun onStart(host: String) {
        dnsStore.addWhiteHost(host)
    }

    override fun report(
        host: String,
        port: Int?,
        connIp: String,
        success: Boolean,
        errorMsg: String
    ) {
        // Outcomes for hosts outside the whitelist are ignored.
        if (!isStoredHost(host)) return
        val addressInfo: AddressInfo = dnsCore?.getAddressInfo(host)
            ?: AddressInfo(
                host,
                DnsType.TYPE_HTTP.value,
                NullSafe.orEmpty(dnsManager.deviceInfo.getVersion())
            )
        val operator = dnsManager.deviceInfo.getVersion()
        val dnSet: String = NullSafe.orEmpty(dnsCore?.getDnUnitSet(host))
        val matchIps: MutableList<IpInfo> = ArrayList()
        for (ipInfo in addressInfo.ipList) {
            // A null inetAddressList gives null here, and the == true check below treats that as
            // no match.
            val inetIps: List<String?>? = ipInfo.inetAddressList?.map {
                it.hostAddress
            }
            // 仅如果返回的 ip 在 httpdns 里也存在时，才标记 http 状态
            if (ipInfo.carrier.equals(operator) &&
                inetIps?.contains(connIp) == true
            ) {
                matchIps.add(ipInfo)
            }
        }
        // With port 443, only entries whose port is 443 are kept; a null port keeps every carrier
        // and IP match.
        val matchPortIps: MutableList<IpInfo> = ArrayList()
        for (ipInfo1 in matchIps) {
            var matchIp = true
            // port 为空时不按端口过滤
            port?.let {
                matchIp = (it == ipInfo1.port)
            }
            if (matchIp) matchPortIps.add(ipInfo1)
        }
        val markedIps: MutableList<IpInfo> = ArrayList()
        for (ipInfo in matchPortIps) {
            // On success latelyIp is set for each match in turn, so the last one stays, and an IP
            // is persisted only if markSuccess returns true. On failure every match is marked with
            // count 1 and the current time, and is persisted.
            if (success) {
                addressInfo.latelyIp = ipInfo
                if (ipInfo.markSuccess()) {
                    markedIps.add(ipInfo)
                    dnsManager.logger.verbose("HttpDnsCore", "mark ip success:$ipInfo")
                }
            } else {
                ipInfo.markFailed(1, TimeUtil.currentTimeMillis, errorMsg)
                dnsManager.logger.info("HttpDnsCore", "mark IP failed:$ipInfo")
                markedIps.add(ipInfo)
            }
        }
        // Runs even when the list is empty.
        dnsDao.updateIpInfo(markedIps)
        // A refresh is considered only for a failed connection that leaves the address with no
        // usable IP. With units enabled, it also needs a non-empty dnSet, for example enableUnit
        // true and dnSet "" skips it.
        dnsManager.ioExecutor.execute {
            if (!addressInfo.isAddressAvailable && !success) {
                dnsManager.logger.info(
                    "HttpDnsCore",
                    "refresh dns dnSet $dnSet for has not available ip info"
                )
                if (!httpDnsConfig.enableUnit || dnSet.isNotEmpty()) {
                    dnsCore?.refreshHost(addressInfo, false, false, false)
                }
            }
        }
    }

    override fun reportDetail(
        url: String, ip: String, type: Int,
        active: Boolean, failed: Boolean, error: String
    ) {
        // Only allnet-typed reports are forwarded, and only while allnet is enabled.
        if (type == DnsType.TYPE_HTTP_ALLNET.value) {
            val dnsState = DnsState()
            dnsState.isActive = active
            dnsState.isFailed = failed
            dnsState.host = error
            if (allnetDnsConfig.enable) {
                AllnetHttpDnsLogic.report(
                    allnetDnsConfig.extDnsCallback, url,
                    ip, dnsState
                )
            }
        }
    }

    /**
     * The TAP-GSLB value is stored per url through localDns, and TAP-GSLB-KEY goes to the device
     * resource; an absent header is skipped.
     */
    fun handleGslbHeaders(url: String, headerGet: (String) -> String?) {
        headerGet("TAP-GSLB")?.also {
            localDns.saveGslbHeader(url, it)
        }
        headerGet("TAP-GSLB-KEY")?.also {
            dnsManager.saveGslbKey(it)
        }
    }

    /**
     * 刷新域名的单位化信息
     */
    fun refreshDnSet(
        host: String, dnUnitSet: String,
        ts: Long, type: String,
        nullSet: Boolean
    ): Boolean {
        // The host is refreshed only after saveNameSets reports success; a missing dnsCore gives
        // false.
        return if (dnsCore?.saveNameSets(host, dnUnitSet, ts, type, nullSet) == true) {
            dnsCore?.refreshHosts(host, false, true, false) ?: false
        } else false
    }

    /**
     * 刷新域名，forcible 为 true 时同步执行，否则在 io 线程执行并返回 false
     */
    fun refreshHost(host: String, forcible: Boolean): Boolean {
        // Forced calls return the refresh result; others run on the io executor and return false
        // at once.
        return dnsCore?.let {
            if (forcible) it.refreshHosts(host, false, true, true)
            else {
                dnsManager.ioExecutor.execute {
                    it.refreshHosts(host, false, true, true)
                }.let { false }
            }
        } ?: false
    }

    /**
     * Synchronous; forcible is passed straight through as the third refreshHosts flag.
     */
    fun checkHost(host: String, forcible: Boolean): Boolean {
        return dnsCore?.refreshHosts(host, false, forcible, false) ?: false
    }

    /**
     * 构建请求的 header
     */
    fun buildRequestHeaders(url: String): Map<String, String> {
        // A url with no host, or an empty one, yields an empty map.
        Uri.parse(url).host.let { host ->
            if (host.isNullOrEmpty()) {
                return mapOf()
            }
            val headers: MutableMap<String, String> = LinkedHashMap()
            // Unless the host is forced to local DNS, TAP-SET is always sent, empty by default and
            // replaced by the unit set when it is neither null nor the null-set key. The host is
            // passed as the url argument, so the preference key becomes
            // gslb_force_local_dns_<host>.
            if (!isForceLocalDns(host)) {
                headers["TAP-SET"] = ""
                val dnSet = getDnUnitSet(host)
                if (dnSet != null && dnSet != DomainUnitLogic.getNullSetKey()) {
                    headers["TAP-SET"] = dnSet
                }
            }
            // Local headers are added after TAP-SET and replace it on the same key; Route-Data is
            // set last, so it replaces any local value.
            headers.putAll(localDns.buildHeaders(host))
            headers["Route-Data"] = buildRouteData()
            return headers
        }
    }

    fun getDnUnitSet(host: String): String? {
        return dnsCore?.getDnUnitSet(host)
    }

    fun isStoredHost(host: String): Boolean {
        return dnsStore.isHostInWhiteList(host)
    }

    fun clearStore() {
        dnsStore.clear()
    }

    fun isForceLocalDns(url: String?): Boolean {
        // Defaults to false when no value is stored for this key.
        return dnsManager.spConfig.getBoolean("gslb_force_local_dns_$url", false)
    }

    /**
     * 构建 route 头部信息
     */
    fun buildRouteData(): String {
        // Fields follow a leading "1" and are separated by the char with code 1. A null ANDROID_ID
        // or other null field is appended as the text "null". The UTF-8 bytes are then
        // Base64-encoded without line wrapping.
        val routeData = StringBuilder().run {
            append("1")
                .append(1.toChar()).append(Settings.Secure.getString(dnsManager.context.contentResolver, Settings.Secure.ANDROID_ID))
                .append(1.toChar()).append(httpDnsConfig.appVersion)
                .append(1.toChar()).append(dnsManager.deviceInfo.getName())
                .append(1.toChar()).append(Build.VERSION.RELEASE)
                .append(1.toChar()).append(httpDnsConfig.region)
                .append(1.toChar()).append(httpDnsConfig.getSourceHash())
                .toString().toByteArray(Charsets.UTF_8)
        }.let {
            Base64.encode(it, Base64.NO_WRAP)
        }
        return String(routeData, Charsets.UTF_8)
    }

    /**
     * Returns 0 when both switches are off, and 1 for a whitelisted host with httpdns on.
     * Otherwise, with allnet on, a host that is not an IP literal gets the allnet instance status;
     * without a DnsParser service, every host counts as not an IP.
     */
    override fun priority(host: String): Int {
        if (!httpDnsConfig.enableHttpDns && !allnetDnsConfig.enable) {
            return 0
        }
        val dnsParser = HeyCenter.getService(DnsParser::class.java)
        return if (httpDnsConfig.enableHttpDns && isStoredHost(host)) {
            1
        } else if ((dnsParser == null || !dnsParser.verifyAsIpAddress(host)) && allnetDnsConfig.enable) {
            AllnetHttpDnsLogic.getInstanceStatus()
        } else 0
    }

    companion object {
        @Volatile
        private var instance: CacheLoaderFactory<String>? = null

        // 双重检查创建单例
        fun getInstance(executor: ExecutorService): CacheLoaderFactory<String>? {
            // The volatile field and the second check inside the lock keep concurrent first calls
            // to a single factory; the executor passed on later calls is ignored.
            if (instance == null) {
                synchronized(HttpDnsManager::class.java) {
                    if (instance == null) {
                        instance = CacheLoaderFactory.create(executor)
                    }
                }
            }
            return instance
        }
    }
}
