package app.net.filter

import java.net.InetAddress

/**
 * Keeps the addresses a host's IP strategy allows.
 */
interface AddressFilter {
    fun filterAddresses(inetAddresses: List<InetAddress>): List<InetAddress>

    object Factory {
        /** "ipv4" and "ipv6" keep only that family; any other strategy keeps all. */
        fun create(strategy: String): AddressFilter = when (strategy.lowercase()) {
            "ipv4" -> Ipv4AddressFilter()
            "ipv6" -> Ipv6AddressFilter()
            else -> object : AddressFilter {
                override fun filterAddresses(inetAddresses: List<InetAddress>) = inetAddresses
            }
        }
    }
}
