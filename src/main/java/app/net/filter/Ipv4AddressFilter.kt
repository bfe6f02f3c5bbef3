/*
 * Returns a new list of only the non-loopback IPv4 addresses, in input order; an empty input gives
 * an empty list.
 */
package app.net.filter

import java.net.Inet4Address
import java.net.InetAddress

class Ipv4AddressFilter : AddressFilter {

    override fun filterAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return mutableListOf<InetAddress>().apply {
            inetAddresses.forEach {
                if (it is Inet4Address && !it.isLoopbackAddress) {
                    add(it)
                }
            }
        }
    }
}
