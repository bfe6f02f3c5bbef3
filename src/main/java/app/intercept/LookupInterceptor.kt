/*
 * Contract for one step of host resolution: an interceptor reads the request from its chain and
 * may pass it on with proceed.
 */
package app.intercept

import app.dns3.DnsRequest
import app.dns3.DnsResult
import java.net.UnknownHostException

interface LookupInterceptor {

    /**
     * request 为段主机名，DnsResult 包含 ip 地址
     */
    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): DnsResult

    interface Chain {
        fun request(): DnsRequest
        @Throws(UnknownHostException::class)
        fun proceed(request: DnsRequest): DnsResult
    }
}
