/*
 * Describes one DNS lookup: an id, the DnsIndex to resolve, the real URL and an HTTP-retry flag.
 * It also keeps a private map of extra values.
 */
package app.dns3

import app.dns.DnsIndex

/**
 * 标识一个请求
 */
class DnsRequest(

	/**
	 * 请求id 区分是哪个请求的标记
	 */
	val id: String = "",
	/**
	 * 解析的域名
	 */
	val dnsIndex: DnsIndex,
	/**
	 * 本次请求的真实域名
	 */
	val url: String = "",

	/**
	 * 是http请求失败后导致的重试
	 */
	var isHttpRetry: Boolean = false,


	) {

	/**
	 * 这个字段可以附加一些额外的内容
	 */
	private val extras: MutableMap<String, Any> = mutableMapOf()

	fun putString(key: String, value: String) {
		extras.put(key, value)
	}

	fun getBoolean(key: String, defaultValue: Boolean): Boolean {
		val value = extras[key]
		// Returns defaultValue when the key is missing or holds a non-Boolean, for example a
		// String stored by putString under the same key.
		if (value != null && value is Boolean) return value
		return defaultValue
	}

	fun putBoolean(key: String, value: Boolean) {
		extras.put(key, value)
	}

	/**
	 * Compares only the four constructor fields and ignores extras, so requests that differ only
	 * in extras are equal and hash alike.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is DnsRequest) return false
		return id == other.id &&
			dnsIndex == other.dnsIndex &&
			url == other.url &&
			isHttpRetry == other.isHttpRetry
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + dnsIndex.hashCode()
		result = 31 * result + url.hashCode()
		result = 31 * result + (if (isHttpRetry) 1 else 0)
		return result
	}

	override fun toString(): String {
		return "DnsRequest(id=$id, dnsIndex=$dnsIndex, url=$url, isHttpRetry=$isHttpRetry)"
	}

}
