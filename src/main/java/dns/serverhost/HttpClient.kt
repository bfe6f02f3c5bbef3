/*
 * Builds one ordered list of candidate servers and tries them in turn, stopping at the first
 * mapped result the request accepts. For each candidate, send builds the full URL with its query
 * parameters and headers. Any exception during sending becomes an unsuccessful HttpResponse
 * instead of escaping. execute returns null when no candidate yields an accepted result.
 */
package dns.serverhost

import android.net.Uri
import app.callback.RequestExecutor
import app.core.DeviceResource
import app.core.Env
import app.log2.Logger
import com.heytap.nearx.a.c
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * Sends HTTP-DNS requests: to each server the host provider lists, then its last host and retry
 * addresses, until one answer passes the request's checker.
 */
class HttpClient(
    private val env: Env,
    private val logger: Logger,
    private val statHelper: HttpStatHelper?,
    private val hostProvider: HostProvider,
    private val deviceResource: DeviceResource
) {
    fun <R> execute(request: HttpRequest<R>): R? {
        // Provider hosts come first, as base-and-Host-header pairs from resolveHostPair, with any
        // it maps to null dropped. The last host and the retry addresses follow with an empty
        // header, so send adds no Host line for them.
        val servers = hostProvider.getHostInfoList().mapNotNull { hostProvider.resolveHostPair(it) } +
            (listOf(hostProvider.getLastHost()) + hostProvider.getRetryIpList()).map { it to "" }
        // Empty bases are removed only after the list is built, so an unset last host or a blank
        // retry entry costs no request.
        for ((base, hostHeader) in servers.filter { it.first.isNotEmpty() }) {
            val response = send(base, hostHeader, request)
            // A missing mapper, or a mapper that returns null, skips to the next server.
            val result = request.responseMapper?.invoke(response) ?: continue
            // A missing checker accepts any result; only an explicit false moves on to the next
            // server.
            if (request.resultChecker?.invoke(result) != false) return result
        }
        return null
    }

    private fun send(base: String, hostHeader: String, request: HttpRequest<*>): HttpResponse {
        // Parameters are appended through Uri.Builder, which encodes each name and value.
        val url = Uri.parse(base + request.path).buildUpon().apply {
            request.param.forEach { (name, value) -> appendQueryParameter(name, value) }
        }.build().toString()
        val builder = c.a().a(url)
        builder.a(TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS)
        request.header.forEach { (name, value) -> builder.a(name, value) }
        if (hostHeader.isNotEmpty()) builder.a("Host", hostHeader)
        if (request.addTapGlsbHeader) builder.a("TAP-GSLB-KEY", deviceResource.getGslbKey())
        return try {
            val executor = HeyCenter.getService(RequestExecutor::class.java)
                ?: throw IllegalStateException("no request executor")
            HttpResponse.fromResponse(TAG, url, executor.doRequest(builder.b()), request.checkSign, env, logger)
        } catch (e: Exception) {
            logger.warn(TAG, "request $url failed", e)
            HttpResponse(null, false, null, e.toString())
        }
    }

    companion object {
        private const val TAG = "HttpDnsClient"
        private const val TIMEOUT_MS = 3000
    }
}
