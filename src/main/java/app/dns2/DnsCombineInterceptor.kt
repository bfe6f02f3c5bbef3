/*
 * Answers a DNS lookup in an interceptor chain from the combine logic or from all-net HTTP DNS, or
 * hands it on through chain.proceed. A request goes on untouched when its force-local flag is set
 * or isForceLocal returns true. Otherwise combineEnabled, the request flag under
 * hostNotInWhiteListCode and allNetHttpDnsEnable pick one source. An empty or null answer also
 * falls through to the next interceptor, while a non-empty one ends the chain with code 100.
 */
package app.dns2

import allnet.dns.AllnetHttpDnsLogic
import allnet.dns.DnsCallback
import app.core.ResultCodes
import app.dns3.DnsRequest
import app.dns3.DnsResult
import app.intercept.LookupInterceptor
import app.log2.Logger
import java.net.UnknownHostException
import okhttp6.httpdns.IpInfo

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger?,
    private val combineEnabled: Boolean,
    private val allNetHttpDnsEnable: Boolean,
    private val localDns: DnsCallback?,
) : LookupInterceptor {
    @Throws(UnknownHostException::class)
    override fun intercept(chain: LookupInterceptor.Chain): DnsResult {
        val dnsCombineRequestSource = chain.request()
        // A missing flag reads as false, leaving the decision to isForceLocal.
        val forceLocal = dnsCombineRequestSource.getBoolean(ResultCodes.forceLocalCode, false)

        // Because of the short-circuit, isForceLocal runs only when the request flag is false.
        if (!forceLocal && !isForceLocal(dnsCombineRequestSource, localDns, dnsCombineLogic)) {
            val isInWhiteList = dnsCombineRequestSource.getBoolean(ResultCodes.hostNotInWhiteListCode, false)

            val ipInfos: Collection<IpInfo?>?
            if (combineEnabled && isInWhiteList) {
                logger?.debug(TAG, "enter domain unit and ipList")
                // The first value is what gets stored under domainUnitSet and the second is the IP
                // list; either may be null.
                val combineResult: Pair<String?, List<IpInfo>?> = dnsCombineLogic.lookUpAddressIp(dnsCombineRequestSource.dnsIndex)
                combineResult.first?.let { dnsCombineRequestSource.putString(ResultCodes.domainUnitSet, it) }
                ipInfos = combineResult.second
            } else if (allNetHttpDnsEnable) {
                logger?.debug(TAG, "dns unit ignore,for not in white list enter all net dns")
                // The last argument is true only on a first attempt, when isHttpRetry is false.
                ipInfos = AllnetHttpDnsLogic.lookupHost(dnsCombineRequestSource.dnsIndex.host, dnsCombineRequestSource.url, !dnsCombineRequestSource.isHttpRetry)
            } else {
                logger?.debug(
                    TAG,
                    "dns unit ignore," +
                        "for not in white list and allNetHttpDnsEnable=" + allNetHttpDnsEnable + " inWhite=" + isInWhiteList
                )
                // An empty list sends the request to the fallback branch below.
                ipInfos = emptyList()
            }

            // Null and empty answers both defer to the next interceptor instead of failing.
            return if (ipInfos == null || ipInfos.isEmpty()) {
                chain.proceed(dnsCombineRequestSource)
            } else {
                // Null entries are dropped, so a collection holding only nulls still returns code
                // 100 with no addresses.
                DnsResult.Builder(chain.request())
                    .setIpInfoList(ipInfos.filterNotNull())
                    .setCode(100)
                    .buildSelfDns()
            }
        }

        logger?.debug(TAG, "domain force local dns")
        // 强制本地dns，需要下一步处理
        return chain.proceed(dnsCombineRequestSource)
    }

    /**
     * Uses the given callback's validate result when localDns is present, otherwise
     * AllnetHttpDnsLogic.isAllowed; both receive the device context, host, port and URL, and true
     * sends the lookup down the chain.
     */
    fun isForceLocal(
        source: DnsRequest,
        localDns: DnsCallback?,
        dnsCombineLogic: DnsCombineLogic,
    ): Boolean {
        return if (localDns != null) {
            localDns.validate(
                dnsCombineLogic.deviceResource.context,
                source.dnsIndex.host,
                source.dnsIndex.port,
                source.url
            )
        } else {
            AllnetHttpDnsLogic.isAllowed(
                dnsCombineLogic.deviceResource.context,
                source.dnsIndex.host,
                source.dnsIndex.port,
                source.url
            )
        }
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
