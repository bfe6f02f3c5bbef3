/*
 * Exercises the HTTP DNS stack against a local HttpDnsServer: white-list pulls, resolution and
 * storage, the signed allnet lookup, server-host lists, failure marking and GSLB commands. start()
 * wires a fresh HeyCenter with DeviceInfo and passes it to HttpDnsSetup. The HttpDnsManager it
 * returns exposes the dao, resolver and logic that the assertions read. Some lookups finish in the
 * background, so waitFor polls for stored results. The stores are process-wide, so tests use hosts
 * that differ by letter case, and one test clears static caches before starting again.
 */
package dns.callback

import android.content.Context
import app.callback.ConfigProvider
import app.callback.EventReporter
import app.device.DeviceInfo
import app.dns3.DnsType
import app.log2.LogLevel
import app.log2.Logger
import app.network.setup.HttpDnsSetup
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import httpdns.HttpDnsServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import app.dns.AddressResolver
import app.dns.whitelist.WhiteDnsManager
import com.ht.adsdk.HTMainActivity
import com.ht.adsdk.core.api.HTApiClient
import com.sun.net.httpserver.HttpServer
import dns.serverhost.ServerHostConfig
import dns.unit.DomainUnitLogic
import okhttp3.Request
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpDnsJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private var server = HttpDnsServer(0, listOf(HOST))

    @After
    fun stop() = server.stop()

    companion object {
        /** Upper case keeps these answers apart from the app's own (lower-case) lookups in the process-wide stores. */
        const val HOST = "LOCALHOST"
    }

    /**
     * Each call builds a new HeyCenter, so two calls act like two app starts that share only the
     * prefs file and the database.
     */
    private fun start(allnet: Boolean = false): Pair<HeyCenter, HttpDnsManager> {
        val logger = Logger(LogLevel.LEVEL_VERBOSE, "HttpDnsJobsTest")
        val center = HeyCenter(context, logger)
        val prefs = context.getSharedPreferences("httpdns", Context.MODE_PRIVATE)
        center.regComponent(ConfigProvider::class.java, DeviceInfo(context, logger, "", false, prefs))
        val settings = JSONObject().put("server", server.url()).put("region", "cn")
        // With allnet set, the id and secret enable the signed lookup used for hosts off the white
        // list.
        if (allnet) settings.put("allnetAppId", "app").put("allnetAppSecret", "secret")
        return center to HttpDnsSetup.start(center, HeyConfig(context, "test"), prefs, settings)
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 seconds, and on timeout returns silently,
     * so the assertions that follow carry the check.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 1000) {
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /**
     * Maps each resolved address to the DnsType value that produced it.
     */
    private fun typesOf(center: HeyCenter, host: String) = center.lookup(host).map { HeyCenter.dnsTypeOf(it) }

    @Test
    fun aWhiteListedHostIsResolvedByTheCombinedLookupStoredAndServedAfterARestart() {
        val (center, manager) = start()
        center.lookup(HOST)
        waitFor { manager.isStoredHost(HOST) }
        // Once the host is stored, a fresh lookup is answered only by HTTP DNS.
        assertEquals(listOf(DnsType.TYPE_HTTP.value), typesOf(center, HOST).distinct())
        assertTrue(server.requests().contains("/v1/dns?dn=$HOST"))
        val version = manager.dnsManager.deviceInfo.getVersion().orEmpty()
        // Answers are stored under the device version string, or "" when there is none.
        val stored = manager.dnsDao.queryAddressInfo(HOST, DnsType.TYPE_HTTP, version)!!
        assertTrue(stored.ipList.any { it.ip == "127.0.0.1" })
        assertEquals(HttpDnsServer.UNIT_SET, manager.getDnUnitSet(HOST))

        server.stop()
        // A new process: only the database is left.
        listOf(AddressResolver::class.java, DomainUnitLogic::class.java).forEach { ReflectionHelpers.setStaticField(it, "sharedCache", null) }
        // The caches cleared are AddressResolver's and DomainUnitLogic's sharedCache and
        // WhiteDnsManager's whiteListCache.
        ReflectionHelpers.setStaticField(WhiteDnsManager::class.java, "whiteListCache", null)
        val (restarted, _) = start()
        assertEquals(listOf(DnsType.TYPE_HTTP.value), typesOf(restarted, HOST).distinct())
    }

    @Test
    fun aRefreshInterruptedInItsPauseLeavesTheNextFreeToAsk() {
        val (_, manager) = start()
        val logic = manager.dnsCore!!
        // A name of its own, so its answers stay out of the other tests' process-wide stores.
        val host = "Localhost"
        var interrupted: Result<Boolean>? = null
        // refreshHosts runs on its own thread so the test can interrupt it partway through.
        val refresh = thread { interrupted = runCatching { logic.refreshHosts(host, true, true, false) } }
        // Interrupted in its pause: a wait for the database on the way there clears the flag.
        waitFor { refresh.stackTrace.let { it.isNotEmpty() && it[0].methodName.startsWith("sleep") && it.any { frame -> frame.methodName == "fetchAddressInfo" } } }
        refresh.interrupt()
        refresh.join()
        assertTrue(interrupted!!.isFailure)
        // The next refresh of the same host succeeds; the unfinished one does not block it.
        assertTrue(logic.refreshHosts(host, false, true, false))
    }

    @Test
    fun aHostOffTheWhiteListIsResolvedByTheSignedAllnetLookup() {
        server.stop()
        // The new white list names only other.host, so HOST is off the list.
        server = HttpDnsServer(0, listOf("other.host"))
        val (center, manager) = start(allnet = true)
        assertTrue(manager.tryRefresh(true, true))
        assertEquals(false, manager.isStoredHost(HOST))
        assertEquals(listOf(DnsType.TYPE_HTTP_ALLNET.value), typesOf(center, HOST).distinct())
        // HOST was asked of the /v1/allnet endpoint, not /v1/dns.
        assertTrue(server.requests().contains("/v1/allnet?dn=$HOST"))
    }

    @Test
    fun theServerHostListIsFetchedAndStoredForTheLookups() {
        val (_, manager) = start()
        // The port is the text after the last colon of the server URL.
        val port = server.url().substringAfterLast(':').toInt()
        manager.dnsResolver.getServerHosts(server.url())
        // The first call only starts fetching the list in the background; once the dao holds it,
        // the second call returns it.
        waitFor { manager.dnsDao.queryServerListByHost(server.url()).orEmpty().isNotEmpty() }
        val hosts = manager.dnsResolver.getServerHosts(server.url())!!
        assertEquals(listOf("127.0.0.1" to port), hosts.map { it.host to it.port })
        assertTrue(server.requests().contains("/v1/serverhost"))
    }

    @Test
    fun theWhiteListIsPulledAndStoredAndAClosedHostGoesToTheLocalDns() {
        val (center, manager) = start()
        assertTrue(manager.tryRefresh(true, true))
        assertTrue(manager.isStoredHost(HOST))
        assertEquals(false, manager.isStoredHost("other.host"))
        assertEquals(listOf(HOST), manager.dnsDao.getWhiteDomainList().map { it.host })

        // The header lookup gives "2,1" for TAP-GSLB and null for any other name; this closes HTTP
        // DNS for the host, so its lookups go to the local DNS.
        manager.handleGslbHeaders("http://$HOST/") { if (it == "TAP-GSLB") "2,1" else null }
        assertTrue(manager.isForceLocalDns(HOST))
        assertEquals(listOf(DnsType.TYPE_LOCAL.value), typesOf(center, HOST).distinct())
    }

    @Test
    fun aFailedConnectionMarksTheIpAndResolvesAgainWhileTheHintsFollowTheWhiteList() {
        val (center, manager) = start()
        assertTrue(manager.tryRefresh(true, true))
        val addresses = center.lookup(HOST).map { it.hostAddress!! }
        val asked = server.requests().size
        val reporter = center.getComponent(EventReporter::class.java)
        // Every address handed out is reported as a failed connect with the message "refused".
        addresses.forEach { reporter.report(HOST, null, it, false, "refused") }

        val version = manager.dnsManager.deviceInfo.getVersion().orEmpty()
        val stored = manager.dnsDao.queryAddressInfo(HOST, DnsType.TYPE_HTTP, version)!!
        assertTrue(stored.ipList.filter { it.ip in addresses }.any { it.failCount > 0 && it.failMsg == "refused" })
        // Asked again, the server names the same failed addresses: they stay shunned for now.
        assertEquals(listOf(DnsType.TYPE_LOCAL.value), typesOf(center, HOST).distinct())
        // Only requests made after the reports are searched, so a /v1/dns hit there shows a fresh
        // query.
        assertTrue(server.requests().drop(asked).contains("/v1/dns?dn=$HOST"))

        assertEquals(1, reporter.priority(HOST))
        assertEquals(0, reporter.priority("other.host"))
        reporter.onStart("other.host")
        // priority is 1 for a white-listed host and 0 otherwise, until onStart for a host raises
        // it to 1.
        assertEquals(1, reporter.priority("other.host"))
    }

    @Test
    fun theAppsConnectsMarkAnHttpDnsAddressFailedWithALookupAgainThenGood() {
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        val center = HTApiClient.getInstance().heyCenter
        val manager = center.getComponent(EventReporter::class.java) as HttpDnsManager
        server.stop()
        server = HttpDnsServer(0, listOf("localhost"))
        val settingsServer = ServerHostConfig.serverUrl
        // The app's client takes its DNS server from ServerHostConfig.serverUrl; it points here
        // for the test and is restored in finally.
        ServerHostConfig.serverUrl = server.url()
        // The port is freed at once, so the first call fails to connect.
        val port = ServerSocket(0).use { it.localPort }
        val call = { runCatching { HTApiClient.getInstance().client.newCall(Request.Builder().url("http://localhost:$port/").build()).execute().close() } }
        val stored = { manager.dnsDao.queryAddressInfo("localhost", DnsType.TYPE_HTTP, manager.dnsManager.deviceInfo.getVersion().orEmpty())!!.ipList.filter { it.ip == "127.0.0.1" } }
        try {
            assertTrue(manager.tryRefresh(true, true))
            assertTrue(call().isFailure)
            assertTrue(stored().any { it.failCount > 0 && it.failMsg!!.startsWith("Failed to connect") })
            assertTrue(center.statHelper.endedCalls.last().httpStat.getErrorMessage().contains("connect 127.0.0.1 (TYPE_HTTP)"))
            waitFor { server.requests().count { it == "/v1/dns?dn=localhost" } > 1 }
            // The failed connect is written to the stored IP and to the call stats with its DNS
            // type, and it sets off at least one more lookup.
            assertTrue(server.requests().count { it == "/v1/dns?dn=localhost" } > 1)

            val up = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            up.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
            up.start()
            try {
                assertTrue(call().isSuccess)
                assertTrue(stored().all { it.failCount == 0 })
            } finally {
                up.stop(0)
            }
        } finally {
            // Clearing the store keeps these failure marks out of later tests.
            manager.clearStore()
            ServerHostConfig.serverUrl = settingsServer
        }
    }

    @Test
    fun gslbCommandsCloseAndReopenHttpDnsInVersionOrder() {
        val (_, manager) = start()
        val gslb = { value: String -> manager.handleGslbHeaders("http://$HOST/") { if (it == "TAP-GSLB") value else null } }
        // With TAP-GSLB given as two numbers, "2,5" closes HTTP DNS at version 5.
        gslb("2,5")
        assertTrue(manager.isForceLocalDns(HOST))
        // Version 4 is below the 5 already applied, so "6,4" changes nothing.
        gslb("6,4")
        assertTrue(manager.isForceLocalDns(HOST))
        gslb("6,6")
        assertEquals(false, manager.isForceLocalDns(HOST))
        // "6,6" reopens HTTP DNS, and outgoing requests then report "0,6".
        assertEquals("0,6", manager.buildRequestHeaders("http://$HOST/")["TAP-GSLB"])
    }
}
