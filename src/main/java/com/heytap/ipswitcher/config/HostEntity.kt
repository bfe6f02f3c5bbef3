package com.heytap.ipswitcher.config

/**
 * A host's IP strategy from the cloud config: "ipv4", "ipv6" or "default".
 */
data class HostEntity(val host: String = "", val strategy: String = "default")
