/*
 * Post-processes each DNS lookup: it lets the rest of the chain resolve first, then reorders and
 * filters the returned IP entries by the host's strategy. The strategy and weights come from
 * HttpDnsPlugin. The result code is 100 when a strategy is known and entries survive, and
 * missWeight otherwise. The rebuilt result holds only the copied, filtered entries.
 */
package app.dns.httpdns

import app.dns3.DnsResult
import app.intercept.LookupInterceptor
import app.log2.Logger
import app.net.filter.AddressFilter
import app.net.util.IpWeightSorter
import java.util.concurrent.CopyOnWriteArrayList
import okhttp6.httpdns.IpInfo

internal class StrategyInterceptor(
    val center: HttpDnsPlugin,
    private val logger: Logger?
) : LookupInterceptor {
    private val tag = "StrategyInterceptor"
    /**
     * Used as the result code for any miss: an unknown strategy, no resolved addresses, or nothing
     * left after filtering.
     */
    private val missWeight = 120

    override fun intercept(chain: LookupInterceptor.Chain): DnsResult {
        val request = chain.request()
        val result = chain.proceed(request)

        val host = request.dnsIndex.host
        val strategy = center.getStrategy(host)
        // For example, strategy "" gives code 120 and a strategy_unknown report, while "default"
        // gives 100.
        var code = if (strategy.isEmpty()) {
            missWeight.also {
                center.statistics?.report("strategy_unknown", "host" to host, "strategy" to strategy)
            }
        } else {
            100
        }
        val filter = app.net.filter.AddressFilter.Factory.create(strategy)
        logger?.debug(tag, "the strategy of host $host is $strategy ${if (code == missWeight) ",strategy miss match" else " "}")

        val originList = result.ipInfoListOrEmpty.toMutableList()

        if (originList.isNullOrEmpty()) {
            code = missWeight
            logger?.debug(tag, "unavailable host:$host, cannot get any ip address")
        } else {
            logger?.debug(tag, "before random weight: $originList")
            // The sort uses the weights from HttpDnsPlugin; entries whose address is empty get
            // weight 0.
            IpWeightSorter.sortByWeight(originList) {
                center.getIpWeight(it)
            }

            logger?.debug(tag, "after random weight: $originList")
        }

        // Filtering runs on the empty list too, so an empty lookup also ends in a strategy_missed
        // report.
        val newList = filterByStrategy(originList, filter).toMutableList()
        if (newList.isNullOrEmpty()) {
            code = missWeight
            logger?.debug(tag, "unavailable host:$host, cannot get any ip address")
            center.statistics?.report("strategy_missed", "host" to host, "strategy" to strategy)
        }

        return result.toBuilder()
            .setCode(code)
            .setIpInfoList(newList)
            .buildSelfDns()
    }

    /**
     * Entries with a null address list, or whose addresses are all rejected by the filter, are
     * dropped, and the weight order is kept.
     */
    private fun filterByStrategy(origin: List<IpInfo>, filter: AddressFilter): List<IpInfo> {
        val list = mutableListOf<IpInfo>()
        origin.forEach { source ->

            source.inetAddressList?.let { addresses ->
                filter.filterAddresses(addresses).let { target ->
                    if (target.isNotEmpty()) {
                        // Writing the filtered lists into a new IpInfo leaves the entry from the
                        // downstream result unchanged.
                        val info = copyIpInfo(source)
                        info.inetAddressList = CopyOnWriteArrayList(target)
                        // The primary address becomes the first address the filter kept.
                        info.inetAddress = target.first()
                        list.add(info)
                    }
                }
            }
        }

        return list
    }

    private fun copyIpInfo(source: IpInfo): IpInfo {
        return IpInfo(
            source.host,
            source.dnsType,
            source.ttl,
            source.carrier,
            source.ip,
            source.port,
            source.weight,
            source.dnUnitSet,
            source.failCount,
            source.failTime,
            source.failMsg,
            source.expire
        )
    }
}
