/*
 * Resolves a host by letting the rest of the interceptor chain try first, and falls back to the
 * injected lookup function when nothing follows in the chain, the chain fails, or the chain
 * returns no addresses. Chain results are rebuilt with code 100, and local results get code 101.
 */
package app.intercept

import app.dns3.DnsRequest
import app.dns3.DnsResult
import app.dns3.DnsType
import app.log2.Logger
import java.net.UnknownHostException
import okhttp6.httpdns.IpInfo

class DnsInterceptor(
    private val lookup: (host: String) -> List<IpInfo>,
    private val logger: Logger?
):LookupInterceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: LookupInterceptor.Chain): DnsResult {
        // 链中已无后续拦截器时直接使用本地 DNS 查询
        val request = chain.request()
        // The chain passed here has an index one past this interceptor; if that index equals the
        // interceptor count, its proceed would throw.
        if(chain is RealChain && chain.isLastInterceptor()){
           return lookupLocal(request)
        }

        val result = chain.proceed(request)
        if(result.ipInfoList.isNullOrEmpty() || !result.isSuccess){
            return lookupLocal(request)
        } else{
            return result.toBuilder()
                .setCode(100)
                .buildSelfDns()
        }
    }

    fun lookupLocal(request: DnsRequest): DnsResult {
        logger?.verbose("RealDnsInterceptor","start use default local dns lookup ${request.dnsIndex.host}")

        val dnsResultBuilder = DnsResult.Builder(request)
        // Each looked-up address becomes a local-type IpInfo for the requested host, keeping its
        // ip and inet addresses.
        val ipInfoList = lookup(request.dnsIndex.host).map {
            IpInfo(
                request.dnsIndex.host,
                DnsType.TYPE_LOCAL.value,
                ip = it.ip,
            ).apply {
                inetAddress = it.inetAddress
                inetAddressList = it.inetAddressList
            }.also {ip ->
                logger?.verbose("RealDnsInterceptor","use default local dns lookup ${ip.host}:$ip")
            }
        }.toMutableList()
        return dnsResultBuilder.setIpInfoList(ipInfoList)
            .setCode(101)
            .buildSelfDns()
    }

    companion object
}
