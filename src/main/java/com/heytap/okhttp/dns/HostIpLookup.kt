/*
 * Converts addresses from the held DNS resolver into IpInfo records marked as local lookups, and
 * the class doubles as a host-to-list function.
 */
package com.heytap.okhttp.dns

import app.dns3.DnsType
import java.util.concurrent.CopyOnWriteArrayList
import okhttp6.httpdns.IpInfo

class HostIpLookup(private val dnsHolder: DnsHolder, private val domain: String): (String) -> List<IpInfo> {

    fun resolve(host: String): List<IpInfo> {
        return dnsHolder.dns().lookup(host).map {
            // Each record names the constructor's domain, not the queried host, and holds a
            // one-address list.
            IpInfo(
                host = domain,
                ip = it.hostAddress,
                dnsType = DnsType.TYPE_LOCAL.value,
                inetAddress = it,
                inetAddressList = CopyOnWriteArrayList(listOf(it))
            )
        }
    }

    override fun invoke(host: String): List<IpInfo> = resolve(host)
}
