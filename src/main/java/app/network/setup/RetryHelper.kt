/*
 * Gathers the retry and redirect decisions made while running a request. Each flag check reads the
 * RequestAttachInfo tag on the request and falls back to the client's own setting when the tag is
 * missing or NONE. buildRetryRequest turns 389 and 399 responses into a retry request. For 399 it
 * writes TAP-RETRY-IP and MAX-RETRY headers, which selectRetryRoutes later reads to aim candidate
 * routes at one IP. Counters in the tag, where present, allow each of these paths one retry, and
 * failures or 5xx responses trigger pool eviction.
 */
package app.network.setup

import app.callback.EventReporter
import app.dns3.IpRetryCounter
import app.dns3.RequestAttachInfo
import app.dns3.RetryCounter
import app.dns3.TriState
import app.log2.Logger
import app.net.util.IpAddressUtil
import app.net.util.NullSafe
import app.net.util.RandomUtil
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp.extension.util.d
import okhttp3.Address
import com.heytap.nearx.okhttp6.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import com.heytap.nearx.okhttp6.evict
import com.heytap.nearx.tap.bw
import com.heytap.nearx.tap.bx
import com.heytap.nearx.tap.by
import com.heytap.nearx.tap.v
import com.heytap.nearx.taphttp.core.HeyCenter
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max

/**
 * 重试决策与动作的静态 Helper。
 */
class RetryHelper {
    companion object RetryPolicy {
        /**
         * 决定是否跟随重定向。
         */
        @JvmStatic
        fun shouldFollowRedirects(request: Request, mOkHttpClient: OkHttpClient): Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // A TRUE or FALSE fallbackStrategy overrides the client, so FALSE turns redirects off
            // even when followRedirects is true.
            return if (attachInfo != null
                && attachInfo.fallbackStrategy !== TriState.NONE) {
                attachInfo.fallbackStrategy === TriState.TRUE
            } else {
                mOkHttpClient.followRedirects
            }
        }

        /**
         * 当 tap 内核返回 389 / 399 时构造重试请求。返回 null 代表不重试。
         */
        @JvmStatic
        fun buildRetryRequest(
            mHeyCenter: HeyCenter?,
            exchange: by?,
            route: Route?,
            responseUser: Response
        ): Request? {
            // Stays null for any code other than 389 or 399, which means no retry.
            var newRequest: Request? = null
            val logger: Logger? = mHeyCenter?.logger
            val requestUser = responseUser.request

            var eventReporter: EventReporter? = null
            if (mHeyCenter != null) {
                eventReporter = mHeyCenter.getComponent(
                    EventReporter::class.java
                )
            }

            when (responseUser.code) {
                389 -> {
                    if (eventReporter != null) {
                        eventReporter.onStart(requestUser.url.host)
                    }

                    val attachInfo = requestUser.tag(RequestAttachInfo::class.java)
                    val dnsRetryCounter: RetryCounter? = attachInfo?.dnsRetryCounter

                    // A retryTime above zero means this request already took its 389 retry, so the
                    // result stays null.
                    if (dnsRetryCounter != null && NullSafe.orZero(dnsRetryCounter.retryTime) > 0) {
                        logger?.warn("RetryStub", "389 retry just only once")
                    } else {
                        // Marks the single 389 retry as used before the unchanged request is
                        // returned for resending.
                        dnsRetryCounter?.retryTime = 1
                        exchange?.e()
                        logger?.debug("RetryStub", "389 code clear the connection")
                        newRequest = requestUser
                    }
                }

                399 -> {
                    val ip: String? = pickRetryIp(responseUser.header("TAP-RETRY-IP"))
                    val builder = requestUser.newBuilder()
                    if (!ip.isNullOrEmpty()) {
                        if (route != null) {
                            // Last-Ip records the address the current route connected to, so the
                            // retry carries both the previous and the new IP.
                            val address: InetAddress? = route.socketAddress.address
                            if (address != null) {
                                val last = address.hostAddress
                                if (last != null) {
                                    builder.header("Last-Ip", last)
                                }
                            }
                        }
                        builder.header("TAP-RETRY-IP", ip)
                    }
                    // MAX-RETRY is set even when no valid IP was found, and in that case the
                    // rebuilt request carries no TAP-RETRY-IP.
                    builder.header("MAX-RETRY", "TRUE")
                    exchange?.e()

                    logger?.debug("RetryStub", "399 code clear the connection")
                    newRequest = builder.build()
                }
            }
            return newRequest
        }

        /**
         * Builds a copy of the route aimed at the given IP literal, with isIpv6 and isIpv4
         * choosing the parse.
         */
        @Throws(UnknownHostException::class)
        fun routeWithResolvedIp(route: Route, ip: String): Route {
            var route = route
            val address: Address = route.address
            val proxy: Proxy = route.proxy
            val inetAddress: InetSocketAddress = route.socketAddress
            // Only direct routes are rewritten; a proxied route comes back unchanged, since its
            // socket address is the proxy's.
            if (proxy.type() == Proxy.Type.DIRECT) {
                var resolvedAddress: InetAddress? = null
                if (IpAddressUtil.isIpv6(ip)) {
                    // An IPv6 literal is parsed as such, with no DNS query.
                    resolvedAddress = InetAddress.getByName(ip)
                } else if (IpAddressUtil.isIpv4(ip)) {
                    resolvedAddress = InetAddress.getByName(ip)
                }
                val inetSocketAddress = InetSocketAddress(resolvedAddress, inetAddress.port)
                route = Route(address, proxy, inetSocketAddress)
            }
            return route
        }

        /**
         * Reads the IP that buildRetryRequest wrote into TAP-RETRY-IP and wraps the retargeted
         * routes in a new bx.a.
         */
        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun selectRetryRoutes(
            request: Request,
            routeSelection: bx.a?,
            route: Route?
        ): bx.a? {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            val retryCounter: Int? = attachInfo?.retryCount
            // Rerouting happens only when the attached retryCount equals 399. In every other
            // case the method returns null.
            if (retryCounter == null || retryCounter != 399) {
                return null
            }
            val iPs = request.header("TAP-RETRY-IP")
            val attachInfo1 = request.tag(RequestAttachInfo::class.java)
            val counter: IpRetryCounter? = attachInfo1?.ipRetryCounter
            // Unlike the other exits, a second 399 reroute throws instead of returning null.
            if (counter != null && counter.retryTime > 0) {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            counter?.retryTime = 1
            val picked = iPs?.let { ips ->
                ips.split(",").firstOrNull()?.takeIf { IpAddressUtil.isIpAddress(it) }
            }

            // Each route of the current selection is retargeted to the picked IP. With no
            // selection, the single given route is used, and with no picked IP, routes stays null.
            val routes = picked?.let { ip ->
                routeSelection?.c()?.map { routeWithResolvedIp(it, ip) }
                    ?: route?.let { listOf(routeWithResolvedIp(it, ip)) }
            }
            if (routes.isNullOrEmpty()) {
                return null
            }
            return bx.a(routes)
        }

        /**
         * Used by buildRetryRequest on the server header; null or empty input returns null.
         */
        fun pickRetryIp(iPs: String?): String? {
            if (iPs.isNullOrEmpty()) return null
            val validIps = iPs.split(",")
                .filter { IpAddressUtil.isIpAddress(it) && it.trim().isNotEmpty() }
            if (validIps.isEmpty()) return null
            return validIps[RandomUtil.nextIndex(validIps.size)]
        }

        @JvmStatic
        fun evictOnFailure(e: Exception, mOkHttpClient: OkHttpClient, exchange: by?) {
            // Other exception types leave the pool alone; for bw or any IOException, evict is
            // called with exchange.a when present.
            if (e is bw || e is IOException) {
                exchange?.a?.let { mOkHttpClient.connectionPool.evict(it) }
            }
        }

        /**
         * 服务端错误
         */
        @JvmStatic
        fun evictOnServerError(responseUser: Response?, mOkHttpClient: OkHttpClient, address: Address?) {
            // Any status of 500 or above, such as 503, calls evict for the address; a null
            // response or null address does nothing.
            if (responseUser != null && responseUser.code >= 500) {
                address?.let { mOkHttpClient.connectionPool.evict(it) }
            }
        }

        @JvmStatic
        fun shouldFollowSslRedirects(request: Request, mOkHttpClient: OkHttpClient): Boolean {
            val attachInfo = request.tag(RequestAttachInfo::class.java)
            // Same tag-over-client rule as shouldFollowRedirects, but driven by ipStrategy.
            return if (attachInfo != null
                && attachInfo.ipStrategy !== TriState.NONE) {
                attachInfo.ipStrategy === TriState.TRUE
            } else {
                mOkHttpClient.followSslRedirects
            }
        }

        /**
         * Grants a custom connect retry by raising a per-request count until a limit taken from
         * the center's components is reached.
         */
        @JvmStatic
        fun retryOnConnectFailure(
            mHeyCenter: HeyCenter?,
            chain: Interceptor.Chain,
            e: IOException
        ): Boolean {
            // Only failures whose message contains "connect", or unknown-host errors, are
            // considered; anything else returns false.
            if ((e.message != null && e.message!!.contains("connect")) || e is UnknownHostException) {
                val logger: Logger? = mHeyCenter?.logger
                val request: Request = chain.request()
                val retryTime: Int = RequestExtFunc.getRetryTime(request)

                var globalCount: Int? = null
                val reporter = mHeyCenter?.getComponent(EventReporter::class.java)
                if (reporter != null) globalCount = reporter.priority(request.url.host)

                var maxRetry: Int? = null
                if (mHeyCenter != null) {
                    val mr = mHeyCenter.getComponent(v::class.java)
                    if (mr != null) maxRetry = mr.a(request.url.host)
                }

                // The larger of the two limits wins: reporter priority 2 and a limit of 3 from v
                // give 3. A missing center or component drops its value, and with neither the
                // limit is 0, so no retry happens.
                val realMaxRetryTime = when {
                    globalCount != null && maxRetry != null -> max(globalCount, maxRetry)
                    globalCount != null -> globalCount
                    maxRetry != null -> maxRetry
                    else -> 0
                }

                // retryTime counts retries already granted, so a limit of 3 allows retries at
                // counts 0, 1 and 2, and the next failure returns false.
                if (retryTime < realMaxRetryTime) {
                    val newTime = retryTime + 1
                    // The incremented count is stored back on the request, so the next failure
                    // compares against it.
                    RequestExtFunc.setRetryTime(request, newTime)
                    if (logger != null) {
                        val url = request.url
                        logger.debug(
                            "RetryStub Custom",
                            "enterRetry start ,number $newTime of retry times , url is $url"
                        )
                    }
                    RequestExtFunc.setRetryStatus(request)
                    return true
                }
            }
            return false
        }

        /**
         * 决定是否重试连接失败。
         */
        @JvmStatic
        fun shouldRetryOnConnectionFailure(request: Request, mOkHttpClient: OkHttpClient): Boolean {
            // Here the tag comes from d.a rather than request.tag, and dnsStrategy decides; NONE
            // or a missing tag defers to retryOnConnectionFailure.
            val attachInfo: RequestAttachInfo? = d.a(request)
            val dnsStrategy = attachInfo?.dnsStrategy
            return if (dnsStrategy != null && dnsStrategy != TriState.NONE) {
                dnsStrategy === TriState.TRUE
            } else {
                mOkHttpClient.retryOnConnectionFailure
            }
        }
    }

}
