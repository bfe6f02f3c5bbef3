/*
 * Resolves a host to an ordered list of IpInfo by pairing the host's dn unit set with addresses
 * held in the resolver cache, and refreshes both from an HTTP DNS server when the cache misses or
 * all matching addresses have expired. lookUpAddressIp drives the flow: it reads the dn unit set,
 * calls lookUpAddressIpFromCache, and by the returned status either returns at once, refreshes on
 * ioExecutor, or refreshes synchronously and reads the cache again. A refresh runs refreshHost,
 * requestIpList and fetchAddressInfo, then saveDnUnit and mergeIpList, which write the domain-unit
 * cache, the resolver cache and the database. Besides those caches, the pulling set is shared
 * across threads and lets one request per cache key run at a time. Addresses leave through
 * filterIpList, which orders them and resolves their inet addresses.
 */
package app.dns2

import app.core.DeviceResource
import app.core.DnsConfig
import app.core.Env
import app.device.DeviceInfoDefaults
import app.dns.AddressResolver
import app.dns.DnsIndex
import app.dns3.DnsType
import app.net.util.IpWeightSorter
import app.net.util.TimeUtil
import app.net.util.ipv6Address
import app.net.util.isIpAddress
import app.net.util.isIpv4
import app.net.util.isIpv6
import app.net.util.orEmpty
import app.net.util.weightSorted
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import dns.callback.DnsListeners
import dns.callback.HttpDnsDao
import dns.serverhost.HttpClient
import dns.serverhost.HttpRequest
import dns.serverhost.ServerHost
import dns.unit.DomainUnitLogic
import okhttp6.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * httpClient may be null. In that case fetchAddressInfo returns null, requestIpList returns null,
 * and every refresh reports false.
 */
class DnsCombineLogic(
    private val dnsEnv: Env,
    val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    private val httpClient: HttpClient?,
    private val statHelper: HttpStatHelper?
){
    private val domainUnitLogic = DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, statHelper)
    private val resolver = AddressResolver(dnsConfig, deviceResource, databaseHelper)
    private val logger by lazy { deviceResource.logger }
    /**
     * A concurrent set is used because refreshes run both on caller threads and on ioExecutor.
     */
    private val pulling = ConcurrentSkipListSet<String>()

    /**
     * Look up addressed ip from cache.
     * @param dnsIndex
     * @return look up result: triple(status, ip info list, callback)
     *          status: 0: cache hit,
     *                  1: cache not hit,
     *                  2: cache was hit and all matched ips expired (the ip list is not empty)
     */
    private fun lookUpAddressIpFromCache(dnsIndex: DnsIndex, dnUnitSet: String): Triple<Int, List<IpInfo>, () -> Unit> {
        // This stays a no-op unless expired entries are pruned (status 2). It then writes the
        // pruned info to the database, and the caller decides when that write runs.
        var notifyDb: () -> Unit = {}
        val ipInfoList = ArrayList<IpInfo>()
        // The device version is the carrier value that every match below compares against, and it
        // is also the carrier of a freshly built AddressInfo.
        val deviceVersion = deviceResource.deviceInfo.getVersion()
        val addressInfo =
            getAddressInfo(dnsIndex.host) ?: AddressInfo(dnsIndex.host, DnsType.TYPE_HTTP.value, orEmpty(deviceVersion))
        // This is a shortcut: a latelyIp that matches the port (80 when none is given), carrier
        // and dn unit set, and is not expired, is returned alone with status 0. It skips
        // filterIpList, so no inet address is resolved for it.
        addressInfo.latelyIp?.let {
            val ipPort = dnsIndex.port ?: 80
            if (matchesAddress(it, ipPort, dnUnitSet, deviceVersion)){
                ipInfoList.add(it)
                if (!it.isExpire && ipInfoList.size > 0) {
                    logger.info("DnsUnionLogic", "late Ip cache hit :$ipInfoList")
                    return Triple(0, ipInfoList, notifyDb)
                }
            }
        }
        // The list is cleared so that an expired latelyIp is not placed in front of the full list
        // built below.
        ipInfoList.clear()

        val failedIpList = ArrayList<IpInfo>()
        addressInfo.ipList.forEach { ipInfo ->
            // matched
            if (matchesAddress(ipInfo, 0, dnUnitSet, deviceVersion)) {
                val value = IpInfo(
                    ipInfo.host, ipInfo.dnsType, ipInfo.ttl, ipInfo.carrier,
                    ipInfo.ip, dnsIndex.port ?: 80, ipInfo.weight, ipInfo.dnUnitSet,
                    ipInfo.failCount, ipInfo.failTime, ipInfo.failMsg,
                    ipInfo.expire, ipInfo.inetAddress, ipInfo.inetAddressList
                )
                failedIpList.add(value)
                addressInfo.ipList.forEach { checkIpInfo ->
                    if (matchesIp(
                            checkIpInfo, ipInfo.ip, dnsIndex.port ?: 80,
                            dnUnitSet, deviceVersion
                        )
                    ) {
                        failedIpList.remove(value)
                    }
                }
            }
        }
        // The new port copies go to the database and to the resolver cache under the host plus
        // carrier key, so the filter below and later lookups see them.
        if (failedIpList.isNotEmpty()) {
            addressInfo.ipList.addAll(failedIpList)
            databaseHelper.updateAddressInfos(addressInfo)
            resolver.cache.createCore().put(
                resolver.buildCacheKey(addressInfo.host, addressInfo.carrier),
                listOf(addressInfo)
            )
        }

        // This list holds both fresh and expired matches for the requested port. matchedIps keeps
        // only the fresh ones.
        val matchedIpList = addressInfo.ipList
            .filter { matchesAddress(it, dnsIndex.port ?: 80, dnUnitSet, deviceVersion) }

        val matchedIps = matchedIpList.filter { !it.isExpire }
        // The weight picker prefers fresh matches and falls back to expired ones when no fresh
        // match exists. The first entry is used when the picker returns null.
        val dgIp = if (matchedIps.isNotEmpty()) {
            IpWeightSorter.pickIpInfo(matchedIps) ?: matchedIps.first()
        } else if (matchedIpList.isNotEmpty()) {
            IpWeightSorter.pickIpInfo(matchedIpList) ?: matchedIpList.first()
        } else {
            null
        }
        var status = 0
        // The picked entry goes first, followed by the other matches in cache order, expired ones
        // included.
        if (dgIp != null) {
            ipInfoList.add(dgIp)
            matchedIpList.forEach {
                if (dgIp != it) {
                    ipInfoList.add(it)
                }
            }
        }
        // Status 2 means matches exist but none is fresh. Every entry whose expire time has passed
        // is removed from the whole ip list, not only the matched ones. The cache is updated at
        // once, while the database write is deferred to notifyDb. The returned list still holds
        // the expired addresses, so the caller can use them while a refresh runs.
        if (ipInfoList.isNotEmpty() && matchedIps.isEmpty()) {
            logger.info("DnsUnionLogic", "all match ip expire:$matchedIpList")
            status = 2 // cache was hit and expired
            val needRemoves = ArrayList<IpInfo>()
            addressInfo.ipList.forEach {
                if (it.expire < TimeUtil.currentTimeMillis) {
                    needRemoves.add(it)
                }
            }
            addressInfo.ipList.removeAll(needRemoves)
            resolver.cache.createCore().put(
                resolver.buildCacheKey(addressInfo.host, addressInfo.carrier),
                listOf(addressInfo)
            )
            notifyDb = { databaseHelper.updateAddressInfos(addressInfo) }
        }
        // The status stays 0 or 2 even when filtering leaves nothing. lookUpAddressIp then returns
        // the empty list and, for status 0, starts no refresh.
        return if (ipInfoList.isNotEmpty()) {
            logger.info("DnsUnionLogic", "ip list cache hit :ip info $ipInfoList")
            val filteredIpList = filterIpList(ipInfoList)
            if (filteredIpList.isEmpty()) {
                logger.info("DnsUnionLogic", "cname list can not be explained")
            }
            Triple(status, filteredIpList, notifyDb)
        } else {
            logger.info("DnsUnionLogic", "ip list cache not hit")
            Triple(1, emptyList(), notifyDb)
        }
    }

    /**
     * The first response line becomes the dn unit set, tagged with dnsConfig.aug and the device
     * region.
     */
    private fun buildDomainUnitEntity(host: String, dnUnitSet: String): DomainUnitEntity {
        logger.debug("DnsUnionLogic", "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet")
        return DomainUnitEntity(
            dnUnitSet,
            0,
            host,
            dnsConfig.aug,
            deviceResource.deviceInfo.getRegion()
        )
    }

    /**
     * A null dnUnit leaves the cache and database untouched and returns null. Otherwise the cached
     * entry is always removed first, so a blank set clears both the cache entry and the database
     * row, while a non-blank set replaces them. The return value is null for a blank set, which
     * makes refreshHost report false.
     */
    private fun saveDnUnit(info: AddressInfo, dnUnit: DomainUnitEntity?): String? {
        dnUnit?.let { dn ->
            val nameSetKey = domainUnitLogic.buildHostKey(info.host)
            val domainUnitCache = domainUnitLogic.cache
            val store = domainUnitCache.createCore()
            store.remove(nameSetKey)
            if (dn.dnUnitSet.isNotBlank()) {
                store.put(nameSetKey, listOf(dn))
            }
            if (dn.dnUnitSet.isBlank()) {
                databaseHelper.clearDnUnitSet(info.host, dnsConfig.aug)
            } else {
                databaseHelper.updateDnUnitSet(dn)
            }
        }
        return if (dnUnit?.dnUnitSet.isNullOrBlank()) {
            null
        } else {
            dnUnit?.dnUnitSet
        }
    }

    fun getDnUnitSet(host: String): String? {
        return domainUnitLogic.findDnUnitSet(host)
    }


    /**
     * Puts plain ip addresses first, then the weight sorted other addresses,
     * and keeps only the entries whose inet addresses could be resolved.
     */
    private fun filterIpList(ipInfoList: List<IpInfo>): List<IpInfo> {
        if (ipInfoList.isEmpty()) {
            return ipInfoList
        }
        val normalIpAddresses = ipInfoList.filter { it.ip.isIpAddress() }.toMutableList()
        val otherAddresses = ipInfoList.filter { !it.ip.isIpAddress() }.toMutableList()
        normalIpAddresses.addAll(weightSorted(otherAddresses))
        resolveInetAddresses(normalIpAddresses)
        // Entries whose resolution threw UnknownHostException and that had no earlier inet address
        // list are dropped here.
        return normalIpAddresses.filter { !it.inetAddressList.isNullOrEmpty() }
    }

    /**
     * Keeps recently failed cached ip infos that appear again in the new ip list,
     * then stores the merged list and notifies the listeners
     */
    private fun mergeIpList(host: String, info: AddressInfo, ipList: List<IpInfo>?): List<IpInfo>? {
        // A null or empty list returns unchanged and leaves the cache, database and listeners
        // untouched, so requestIpList yields a pair whose second value is empty.
        if (ipList.isNullOrEmpty()) {
            return ipList
        }
        val declined = ArrayList<IpInfo>()
        val cache = resolver.cache
        val store = cache.createCore()
        // host here receives the cache key built in requestIpList, so this lookup and the put
        // below use the same key.
        val cacheAddressInfo = store.get(host).firstOrNull()
        // A cached entry that failed recently and whose ip is in the new list is kept with the new
        // expire time and weight, which preserves its failure record. The new entry stays as well.
        // Example: new [A, B] and a recently failed cached A give [A, B, cached A].
        cacheAddressInfo?.ipList?.forEach { ipInfo ->
            if (ipInfo.isFailedRecently()) {
                ipList.forEach {
                    if (it.ip == ipInfo.ip) {
                        ipInfo.expire = it.expire
                        ipInfo.weight = it.weight
                        declined.add(ipInfo)
                    }
                }
            }
        }
        val finalIpList = ipList.toMutableList()
        finalIpList.addAll(declined)
        info.ipList.clear()
        info.ipList.addAll(finalIpList)
        // latelyIp is reset so that the next cache lookup goes through the full merged list
        // instead of the shortcut.
        info.latelyIp = null
        store.put(host, listOf(info))
        databaseHelper.updateAddressInfos(info)
        logger.info("DnsUnionLogic", "notify ${info.host} ip list change to client for evict the connection ")
        // Listeners receive only the ips from the response, not the kept failed entries.
        DnsListeners.onNamedList(info.host, ipList.map { it.ip })
        return info.ipList
    }

    /**
     * Requests the dn unit and ip list of the address, at most one request per cache key at a time
     */
    fun requestIpList(addressInfo: AddressInfo,
                      delayRequest: Boolean,
                      refreshSet: Boolean): Pair<String?, List<IpInfo>?>? {
        val key = resolver.buildCacheKey(addressInfo.host, addressInfo.carrier)
        // pulling holds the cache keys of requests in flight. A null return means a request for
        // this key is already running or no usable response arrived. The key is taken in one
        // step and given back even when the request throws.
        if (!pulling.add(key)) {
            return null
        }
        try {
            // This call may sleep one second and then block on the network, all on the current
            // thread.
            val pair = fetchAddressInfo(addressInfo, delayRequest, refreshSet)
            var result: Pair<String?, List<IpInfo>?>? = null
            if (pair != null) {
                // The dn unit set is saved before the ip list is merged. The pair's first value is
                // null when the response set was blank or missing.
                val dnUnit = saveDnUnit(addressInfo, pair.first)
                result = Pair(dnUnit, mergeIpList(key, addressInfo, pair.second))
            }
            return result
        } finally {
            pulling.remove(key)
        }
    }

    /**
     * The returned pair's first value is the dn unit set. It is an empty string when none is known
     * even after a refresh.
     */
    fun lookUpAddressIp(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
        val dnUnitSet = getDnUnitSet(dnsIndex.host)
        return if (dnUnitSet != null) {
            logger.debug("DnsUnionLogic", "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache")
            // With status 2, confirmCallback becomes actionBefore, so the deferred database write
            // runs on ioExecutor just before the delayed request, and the expired list is returned
            // at once.
            val (status, ipInfo, confirmCallback) = lookUpAddressIpFromCache(dnsIndex, dnUnitSet)
            val ipList =
                when (status) {
                    // ip list has expired
                    2 -> {
                        logger.info("DnsUnionLogic", "ip list async refresh")
                        refreshHosts(
                            dnsIndex.host, delayRequest = true, sync = false,
                            refreshSet = false, actionBefore = confirmCallback
                        )
                        ipInfo
                    }
                    // ip list cache not hit
                    1 -> {
                        logger.info("DnsUnionLogic", "ip list refresh now")
                        refreshHosts(dnsIndex.host, delayRequest = false, sync = true, refreshSet = true)
                        // Only the list from this second lookup is used. Its status is ignored and
                        // its callback is not run.
                        lookUpAddressIpFromCache(dnsIndex, dnUnitSet).second
                    }
                    // status is 0 all is good
                    else -> ipInfo
                }
            Pair(dnUnitSet, ipList)
        } else {
            // pull dn unit and ip list synchronously
            refreshHosts(dnsIndex.host, delayRequest = false, sync = true, refreshSet = true)
            logger.debug("DnsUnionLogic", "pull dns unit and ip list sync")
            // An empty set matches entries of any dn unit in matchesAddress.
            val fillDnUnit = getDnUnitSet(dnsIndex.host) ?: ""
            val looIpInfo = lookUpAddressIpFromCache(dnsIndex, fillDnUnit).second
            Pair(fillDnUnit, looIpInfo)
        }
    }

    /**
     * Parses one response line: ip[,ttl,weight,...].
     * Lines with fewer than five fields only carry the ip
     */
    private fun parseAddressInfo(
        host: String,
        carrier: String,
        line: String,
        dnUnitSet: String?
    ): IpInfo? {
        if (line.isEmpty()) {
            logger.info("DnsUnionLogic", "parseIpInfo empty line.")
            return null
        }
        val splits = line.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A whitespace-only line or a line of only commas leaves no fields here.
        if (splits.isEmpty()) {
            return null
        }
        return if (splits.size < 5) {
            val ip = splits[0]
            if (ip.isEmpty()) {
                null
            } else IpInfo(host, DnsType.TYPE_HTTP.value, 3600, carrier, ip)
        } else {
            try {
                val ip = splits[0]
                val expire = splits[1].toLong()
                val weight = splits[2].toInt() // ip info by weight
                val info = IpInfo(
                    host, DnsType.TYPE_HTTP.value, expire,
                    carrier, ip, weight = weight, dnUnitSet = dnUnitSet
                )
                logger.info("DnsUnionLogic", "parseIpInfo--line:$line, info:$info")
                info
            } catch (t: Throwable) {
                logger.error("DnsUnionLogic", "parseIpInfo--Exception:", t)
                // A non-numeric second or third field ends up here. mapNotNull in fetchAddressInfo
                // then skips the line.
                null
            }
        }
    }

    private fun reportHttpDnsFailed(name: String, redirectHost: String, fromDomain: String?) {
        statHelper?.reportHttpDns(
            false, name, redirectHost, dnsEnv.regionUpper,
            deviceResource.deviceInfo.getRegion(), dnsConfig.aug, fromDomain
        )
    }

    /**
     * This uses the cached AddressInfo, or a new one keyed by the device version, and returns
     * refreshHost's result.
     */
    fun refreshHosts(
        host: String,
        delayRequest: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        return refreshHost(getOrCreateAddressInfo(host), delayRequest, sync, refreshSet, actionBefore)
    }

    fun saveNameSets(host: String, dnUnitSet: String, expire: Long, type: String, saveToDb: Boolean): Boolean {
        return domainUnitLogic.directSave(host, dnUnitSet, expire, type, saveToDb)
    }


    fun getAddressInfo(host: String): AddressInfo? = resolver.resolve(host)

    /**
     * In the sync mode, the result is true only when the response gave a non-blank dn unit set and
     * a non-empty ip list.
     */
    fun refreshHost(
        addressInfo: AddressInfo,
        delayRequest: Boolean,
        sync: Boolean,
        refreshSet: Boolean,
        actionBefore: () -> Unit = {}
    ): Boolean {
        val request = {
            // pull host list and init dn unit set
            val pair = requestIpList(addressInfo, delayRequest, refreshSet)
            pair != null && pair.first != null && !pair.second.isNullOrEmpty()
        }
        // actionBefore always runs before the request. Its database write therefore lands before
        // the one mergeIpList makes.
        return if (sync) {
            actionBefore.invoke()
            request.invoke()
        } else {
            deviceResource.ioExecutor.execute {
                actionBefore.invoke()
                request.invoke()
            }
            // The async mode always returns false at once, whatever the background request later
            // yields.
            false
        }
    }

    private fun fetchAddressInfo(
        addressInfo: AddressInfo,
        delayRequest: Boolean,
        refreshSet: Boolean
    ): Pair<DomainUnitEntity?, List<IpInfo>?>? {
        // carrier starts as the device version and is used for parsing. It may be replaced from a
        // response header below.
        var carrier: String? = deviceResource.deviceInfo.getVersion()
        if (delayRequest) {
            // When delayRequest is set, the one second wait blocks the calling thread, which is
            // ioExecutor in the async path of refreshHost.
            Thread.sleep(1000L)
        }
        val name = addressInfo.host
        val path = ServerHost.Paths.defaultPath()
        val request = HttpRequest<Pair<DomainUnitEntity?, List<IpInfo>?>?>(path, true)
        // dn unit and address info are all required
        request.useResultChecker { it != null && it.first != null && !it.second.isNullOrEmpty() }
        val result = request.withResponseMapper { response ->
            val headerCarrier = response?.headers?.get("TAP-GSLB-KEY")
            // The header replaces the carrier only while it still equals the device default.
            // Setting addressInfo.carrier also changes the carrier that the merged info is stored
            // and written with.
            if (carrier == DeviceInfoDefaults.carrier && !headerCarrier.isNullOrEmpty()) {
                carrier = headerCarrier
                addressInfo.carrier = headerCarrier
            }
            if (response?.isSuccess() == true) {
                // Both outcomes report the path as the name, the host as the redirect host and the
                // error message as the last argument.
                reportHttpDnsSuccess(path, addressInfo.host, response.errorMsg)
            } else {
                reportHttpDnsFailed(path, addressInfo.host, response?.errorMsg)
            }
            // A body with only blank lines maps to null, which the result checker rejects.
            // Otherwise the first line is the dn unit set, even when it is blank, and each later
            // line is parsed as one ip.
            val rsp = response?.body?.lines()?.let { lines ->
                if (lines.filter { it.isNotBlank() }.isEmpty()) {
                    logger.info("DnsUnionLogic", "body is empty")
                    null
                } else {
                    val dnUnit: DomainUnitEntity? = buildDomainUnitEntity(addressInfo.host, lines[0])
                    val reqIpInfo = lines.drop(1)
                    val restAddresses = reqIpInfo.mapNotNull { line ->
                        parseAddressInfo(name, orEmpty(carrier), line, dnUnit?.dnUnitSet)
                    }
                    dnUnit to restAddresses.map {
                        // When the config is the default one, every parsed ip is tagged with the
                        // default set instead of the set from the response.
                        if (!dnsConfig.isNotDefault()) {
                            it.dnUnitSet = DomainUnitLogic.defaultSet()
                        }
                        it
                    }
                }
            }
            if (rsp != null) {
                return@withResponseMapper rsp
            }
            logger.warn("DnsUnionLogic", "response is empty")
            null
        }
        // The server receives the host, both regions, the currently cached dn unit set (or the
        // default one when none is cached) and the refreshSet flag. aug is added only when
        // non-empty.
        result.addParam("dn", orEmpty(name))
        result.addParam("region", dnsEnv.regionUpper)
        result.addParam("adg", deviceResource.deviceInfo.getRegion())
        val dnUnits = domainUnitLogic.findDnUnitSet(orEmpty(name))
        result.addParam(
            "set",
            if (!dnUnits.isNullOrEmpty()) domainUnitLogic.findDnUnitSet(orEmpty(name)).toString()
            else DomainUnitLogic.defaultSet()
        )
        result.addParam("refreshSet", refreshSet.toString())
        val aug = dnsConfig.aug
        if (aug.isNotEmpty()) {
            result.addParam("aug", aug)
        }
        return httpClient?.execute(result)
    }

    private fun reportHttpDnsSuccess(name: String, redirectHost: String, fromDomain: String?) {
        statHelper?.reportHttpDns(
            true, name, redirectHost, dnsEnv.regionUpper,
            deviceResource.deviceInfo.getRegion(), dnsConfig.aug, fromDomain
        )
    }

    /**
     * A null list is a no-op. Entries are resolved one by one, and host name entries may block on
     * lookups.
     */
    private fun resolveInetAddresses(list: List<IpInfo>?) {
        list?.let { ipInfo ->
            ipInfo.forEach { resolveInetAddress(it) }
        }
    }

    /**
     * Fills the inet addresses of the ip info,
     * returns true only when a host name was resolved
     */
    private fun resolveInetAddress(it: IpInfo): Boolean {
        try {
            // For ip literals, an existing inetAddress or list is kept. The IPv6 address takes the
            // host name without any lookup, and getByName only parses an IPv4 literal.
            if (it.ip.isIpv6()) {
                val ip6bytes = ipv6Address(it.ip)
                val inetAddress =
                    InetAddress.getByAddress(it.host, ip6bytes)
                if (it.inetAddress == null) {
                    it.inetAddress = inetAddress
                }
                if (it.inetAddressList == null) {
                    it.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
                }
            } else if (it.ip.isIpv4()) {
                val inetAddress =
                    InetAddress.getByName(it.ip)
                if (it.inetAddress == null) {
                    it.inetAddress = inetAddress
                }
                if (it.inetAddressList == null) {
                    it.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
                }
            } else {
                // A host name is looked up, and the result overwrites both fields. This is the
                // only branch that returns true.
                val inetAddresses: Array<InetAddress>? =
                    InetAddress.getAllByName(it.ip)
                if (inetAddresses != null && inetAddresses.isNotEmpty()) {
                    val inetAddressesList =
                        inetAddresses.toList()
                    it.inetAddress = inetAddressesList.first()
                    it.inetAddressList = CopyOnWriteArrayList(inetAddressesList)
                    return true
                }
            }
        } catch (e: UnknownHostException) {
            // Fields stay as they were, so an entry that never resolved is dropped by
            // filterIpList.
            logger.error("DnsUnionLogic", "create inetAddress fail ${it.ip}")
            return false
        }
        return false
    }

    /**
     * A newly created AddressInfo is not cached here. mergeIpList stores it once a response
     * arrives.
     */
    private fun getOrCreateAddressInfo(host: String): AddressInfo {
        val ver = deviceResource.deviceInfo.getVersion()
        return getAddressInfo(host) ?: AddressInfo(host, DnsType.TYPE_HTTP.value, orEmpty(ver))
    }

    /**
     * Can the current port/carrier/dn values be matched
     * @param ipInfo
     * @param port
     * @param dnUnitSet
     * @param carrier
     */
    private fun matchesAddress(ipInfo: IpInfo,
                             port: Int,
                             dnUnitSet: String?,
                             carrier: String?): Boolean {
        // The carrier is compared ignoring case, with null treated as orEmpty. A blank dn unit set
        // on either side matches any set. Otherwise the sets must be equal ignoring case: for a
        // request "s1", entries "S1" and "" match but "s2" does not.
        return !ipInfo.isFailedRecently(FAILED_DURATION)
                && port == ipInfo.port
                && ipInfo.carrier.equals(orEmpty(carrier), true)
                && if (dnUnitSet.isNullOrEmpty()) { // is default dnUnitSet
            true
        } else ipInfo.dnUnitSet.isNullOrBlank() || orEmpty(ipInfo.dnUnitSet).equals(dnUnitSet, true)
    }

    /**
     * Is the current address matched and the dn unit is identified
     */
    private fun matchesIp(checkIpInfo: IpInfo, ip: String?, port: Int, dnUnitSet: String?, carrier: String?): Boolean {
        // This applies the same port, carrier and dn unit rules as matchesAddress, but requires an
        // exact ip and skips the failure check. lookUpAddressIpFromCache uses it to find an
        // existing port copy.
        return ip == checkIpInfo.ip
                && port == checkIpInfo.port
                && checkIpInfo.carrier.equals(orEmpty(carrier), true)
                && if (dnUnitSet.isNullOrEmpty()) {
            true
        } else {
            checkIpInfo.dnUnitSet.isNullOrBlank() || orEmpty(checkIpInfo.dnUnitSet).equals(dnUnitSet, true)
        }
    }

    companion object {
        /**
         * Only matchesAddress passes this duration. mergeIpList calls isFailedRecently without
         * arguments.
         */
        private const val FAILED_DURATION = 1800000L
    }
}
