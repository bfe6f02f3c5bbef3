/*
 * Describes where server-host requests go: callbacks stored by a builder supply the host list,
 * retry IPs and last or fallback host, and an `Env` flag picks between the last and fallback host.
 * `resolveHostPair` turns a `ServerHostInfo` into a base URL and a Host header value. Each getter
 * goes through its callback, and a callback left unset yields an empty list or `orEmpty(null)`.
 */
package dns.serverhost

import app.callback.DnsParser
import app.core.Env
import app.net.util.IpAddressUtil
import app.net.util.orEmpty
import app.net.util.unboxOrZero
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.taphttp.core.HeyCenter

class HostProvider private constructor(val env: Env, private val callbacks: HostCallbacks) {

    companion object {

        /**
         * Backed by the manager, or an empty host list when it is null. The fallback and last host
         * both resolve to `hostNameOf(env)`, and no retry IP callback is set.
         */
        fun create(env: Env, hostManager: ServerHostManager?): HostProvider {
            return Builder(env)
                .withHostListCall { host ->
                    hostManager?.getServerHosts(host) ?: emptyList()
                }
                .withFallbackHost { ServerHostConfig.hostNameOf(env) }
                .withLastHost { ServerHostConfig.hostNameOf(env) }
                .build()
        }

        /**
         * Has no host list. It takes the fallback host and retry IPs from `env` and the last host
         * from `defaultString()`.
         */
        fun create(env: Env): HostProvider {
            return Builder(env)
                .withHostListCall { emptyList() }
                .withFallbackHost { ServerHostConfig.envHostName(env) }
                .withLastHost { ServerHostConfig.defaultString() }
                .withRetryIpList { ServerHostConfig.envIpList(env) }
                .build()
        }

    }

    /**
     * Computed once on first use, then passed as the key to the host list callback.
     */
    val hostName: String by lazy { ServerHostConfig.hostNameOf(env) }

    fun getLastHost(): String {
        return if (env.isLastHostEnabled()) {
            orEmpty(callbacks.lastHostCall?.invoke())
        } else {
            orEmpty(callbacks.fallbackHostCall?.invoke())
        }
    }

    fun resolveHostPair(info: ServerHostInfo?): Pair<String, String>? {
        // A null `info` or a host length of 0 after `unboxOrZero` returns null, which is what
        // makes the `info!!` below hold.
        if (info?.host?.length.unboxOrZero() == 0) {
            return null
        }
        var schemeHost: String
        var hostHeader: String = ""
        if (IpAddressUtil.isIpAddress(info!!.host)) {
            val urlInfo = HeyCenter.getService(DnsParser::class.java)?.parse(info.presetHost)
            if (urlInfo != null && urlInfo.port > 0) {
                info.port = urlInfo.port
            }
            // 域名自带端口优先
            if (info.port == 0) {
                // Any scheme other than exactly "https" gets 80.
                info.port = if ("https" == info.scheme) 443 else 80
            }
            schemeHost = "${info.scheme}://${info.host}:${info.port}"
            hostHeader = orEmpty(urlInfo?.host)
        } else {
            // A name host keeps its own port handling, and the header stays "".
            schemeHost = "${info.scheme}://${info.host}"
        }
        return Pair(schemeHost, hostHeader)
    }

    fun getHostInfoList(): List<ServerHostInfo> {
        return callbacks.hostListCall?.invoke(hostName) ?: ArrayList()
    }

    fun getRetryIpList(): List<String> {
        return callbacks.retryIpListCall?.invoke() ?: ArrayList()
    }

    class Builder(private val env: Env) {
        /**
         * A single instance is shared with every provider this builder builds, so later `with*`
         * calls also change providers already built.
         */
        private val callbacks = HostCallbacks()

        fun withHostListCall(hostListCall: (String) -> List<ServerHostInfo>): Builder {
            callbacks.hostListCall = hostListCall
            return this
        }

        fun withRetryIpList(retryIpList: () -> List<String>): Builder {
            callbacks.retryIpListCall = retryIpList
            return this
        }

        fun withFallbackHost(lastHost: () -> String): Builder {
            callbacks.fallbackHostCall = lastHost
            return this
        }

        fun withLastHost(lastHost: () -> String): Builder {
            callbacks.lastHostCall = lastHost
            return this
        }

        fun build(): HostProvider {
            return HostProvider(env, callbacks)
        }
    }

    class HostCallbacks {
        var lastHostCall: (() -> String)? = null
        var fallbackHostCall: (() -> String)? = null
        var hostListCall: ((String) -> List<ServerHostInfo>)? = null
        var retryIpListCall: (() -> List<String>)? = null
    }

}
