/*
 * Data class holding a host plus an optional port, tags, dnUnit and carrier.
 */
package app.dns

import java.util.HashMap

data class DnsIndex(
    val host: String,
    val port: Int? = null,
    val tags: HashMap<String, String>? = null,
    var dnUnit: String? = null,
    var carrier: String? = null
)
