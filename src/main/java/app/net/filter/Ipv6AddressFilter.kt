/*
 * Returns a new list of only the non-loopback IPv6 addresses, in input order; an empty input gives
 * an empty list.
 */
package app.net.filter

import java.net.Inet6Address
import java.net.InetAddress

class Ipv6AddressFilter : AddressFilter {

    override fun filterAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return mutableListOf<InetAddress>().apply {
            inetAddresses.forEach {
                if (it is Inet6Address && !it.isLoopbackAddress) {
                    add(it)
                }
            }
        }
    }
}
