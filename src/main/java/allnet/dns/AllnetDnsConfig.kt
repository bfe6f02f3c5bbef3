/*
 * Immutable value holding an enable flag, region, app id and secret, and an optional DnsCallback.
 */
package allnet.dns

data class AllnetDnsConfig(
	val enable: Boolean,
	val region: String,
	val appId: String = "",
	val appSecret: String = "",
	val extDnsCallback: DnsCallback? = null
)
