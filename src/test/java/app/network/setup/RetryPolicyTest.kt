/*
 * Drives the app's shared HTTP client against throwaway local HttpServer instances to check
 * retries and redirects. Each test first builds HTMainActivity, so the HTApiClient singleton is
 * set up, then calls localhost and inspects what the servers recorded. Servers bind port 0 and are
 * stopped in finally blocks, so a failed assertion leaves no listener behind.
 */
package app.network.setup

import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.ht.adsdk.HTMainActivity
import com.ht.adsdk.core.api.HTApiClient
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import app.dns3.RequestAttachInfo
import app.dns3.TriState
import java.io.InterruptedIOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RetryPolicyTest {
    /**
     * Read on each use from the singleton that the activity launch sets up.
     */
    private fun client() = HTApiClient.getInstance().client

    /** A server answering with the given codes in turn, then 200; it records the retry headers it gets. */
    private fun server(vararg codes: Int, retryIps: String = "", at: InetSocketAddress = InetSocketAddress("127.0.0.1", 0)): Pair<HttpServer, MutableList<String>> {
        val seen = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(at, 0)
        server.createContext("/") { exchange ->
            val h = exchange.requestHeaders
            // A missing header prints as "null", so a first attempt without retry headers is
            // logged as "null null null".
            seen += "${h.getFirst("TAP-RETRY-IP")} ${h.getFirst("MAX-RETRY")} ${h.getFirst("Last-Ip")}"
            // seen.size - 1 is the zero-based index of this request, so codes[0] answers the first
            // hit, codes[1] the second, and any later hit gets 200.
            val code = codes.getOrElse(seen.size - 1) { 200 }
            if (code == 399) exchange.responseHeaders.set("TAP-RETRY-IP", retryIps)
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        server.start()
        return server to seen
    }

    @Test
    fun a399IsRetriedOnceAtTheValidRetryIpItNamesAndA389Again() {
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        val (server, seen) = server(399, retryIps = "not-an-ip,127.0.0.2")
        val (named, seenThere) = server(399, retryIps = "127.0.0.1", at = InetSocketAddress("127.0.0.2", server.address.port))
        try {
            val request = Request.Builder().url("http://localhost:${server.address.port}/").build()
            assertTrue(runCatching { client().newCall(request).execute() }.exceptionOrNull() is InterruptedIOException)
            assertEquals(listOf("null null null"), seen)
            assertEquals(listOf("127.0.0.2 TRUE 127.0.0.1"), seenThere)
        } finally {
            server.stop(0)
            named.stop(0)
        }
        val (again, seenAgain) = server(389)
        try {
            assertEquals(200, client().newCall(Request.Builder().url("http://localhost:${again.address.port}/").build()).execute().code)
            // The 389 is retried at the same server: the first request gets 389, the second is
            // past the codes and gets 200, so there are two requests in all.
            assertEquals(2, seenAgain.size)
        } finally {
            again.stop(0)
        }
    }

    @Test
    fun aRedirectIsFollowedUnlessTheRequestSaysNot() {
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            if (exchange.requestURI.path == "/old") exchange.responseHeaders.set("Location", "/new")
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/old") 302 else 200, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = "http://localhost:${server.address.port}/old"
            assertEquals(200, client().newCall(Request.Builder().url(url).build()).execute().code)
            val own = RequestAttachInfo().apply { fallbackStrategy = TriState.FALSE }
            // Tagging the request with a RequestAttachInfo whose fallbackStrategy is FALSE makes
            // the client return the 302 itself instead of following Location to /new.
            assertEquals(302, client().newCall(Request.Builder().url(url).tag(RequestAttachInfo::class.java, own).build()).execute().code)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aRefusedConnectIsRetriedAsOftenAsTheCloudConfigSays() {
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        // A socket bound and closed at once leaves a port with no listener, so connects are
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val request = Request.Builder().url("http://localhost:$closedPort/").build()
        assertTrue(runCatching { client().newCall(request).execute() }.isFailure)
        // One retry is recorded for the failed request.
        assertEquals(1, RequestExtFunc.getRetryTime(request))
    }
}
