/* Stand-in for the maker's fork of OkHttp (outside code, not served): its types are OkHttp's own,
 * from Maven Central. */
package com.heytap.nearx.okhttp6

typealias OkHttpClient = okhttp3.OkHttpClient
typealias Request = okhttp3.Request
typealias Response = okhttp3.Response
typealias Call = okhttp3.Call

/** The fork drops a host's pooled connections; OkHttp's pool can only drop all its idle ones. */
fun okhttp3.ConnectionPool.evictByHost(host: String) = evictAll()
