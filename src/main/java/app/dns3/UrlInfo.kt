/*
 * Immutable value holder for the parts of a parsed URL plus the full url string; each field is set
 * once in the constructor. equals and hashCode both cover all nine fields, so two instances match
 * only when every part, including url, is equal.
 */
package app.dns3

class UrlInfo {


	constructor(
		scheme: String? = null,
		username: String? = null,
		password: String? = null,
		host: String? = null,
		port: Int = 0,
		pathSegments: List<String>? = null,
		query: String? = null,
		fragment: String? = null,
		url: String? = null
	) {

		this.scheme = scheme
		this.username = username
		this.password = password
		this.host = host
		// port defaults to 0 when not given, not to a default port for the scheme.
		this.port = port
		this.pathSegments = pathSegments
		this.query = query
		this.fragment = fragment
		this.url = url

	}

	val scheme: String?
	val username: String?
	val password: String?
	val host: String?
	val port: Int
	val pathSegments: List<String>?
	val query: String?
	val fragment: String?
	val url: String?

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is UrlInfo) return false
		// pathSegments is compared by list contents, so separate lists with the same segments
		// still count as equal.
		return scheme == other.scheme &&
			username == other.username &&
			password == other.password &&
			host == other.host &&
			port == other.port &&
			pathSegments == other.pathSegments &&
			query == other.query &&
			fragment == other.fragment &&
			url == other.url
	}

	override fun hashCode(): Int {
		// A null field hashes as 0, in line with == treating two nulls as equal.
		var result = scheme?.hashCode() ?: 0
		result = 31 * result + (username?.hashCode() ?: 0)
		result = 31 * result + (password?.hashCode() ?: 0)
		result = 31 * result + (host?.hashCode() ?: 0)
		result = 31 * result + port
		result = 31 * result + (pathSegments?.hashCode() ?: 0)
		result = 31 * result + (query?.hashCode() ?: 0)
		result = 31 * result + (fragment?.hashCode() ?: 0)
		result = 31 * result + (url?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "UrlInfo(scheme=$scheme, username=$username, password=$password, host=$host, port=$port, pathSegments=$pathSegments, query=$query, fragment=$fragment, url=$url)"
	}
}
