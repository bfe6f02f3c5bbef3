/*
 * Starts the SDK and waits for the cloud-configured host strategies to load. It then checks that
 * refused connections, and failure marks made concurrently from several threads, lower an
 * address's weight.
 */
package app.dns.httpdns

import app.hostconfig.HostManagerRegistry
import com.heytap.nearx.cloudconfig.b_2
import com.ht.adsdk.HTMainActivity
import com.ht.adsdk.core.api.HTApiClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StrategyPluginTest {

    @Test
    fun theCloudStrategiesAreLoadedAndRefusedConnectionsLowerTheAddressWeight() {
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        val api = HTApiClient.getInstance()
        val hosts = HostManagerRegistry.instance.getOrCreate(HTApiClient.PRODUCT_ID, api.heyCenter, api.heyCenter.getComponent(b_2::class.java)!!)
        // Strategies load in the background, so resolve is polled up to 100 times at 10 ms
        // intervals, about 1 s, before the final assertion.
        for (i in 0 until 100) {
            if (hosts.resolve("v6.ht-adsdk.example", false) == "ipv6") break
            Thread.sleep(10)
        }
        assertEquals("ipv6", hosts.resolve("v6.ht-adsdk.example", false))
        assertEquals("default", hosts.resolve("localhost", false))

        // Binding port 0 takes a free port, and closing the socket leaves nothing listening. Each
        // of the four calls is therefore refused, and runCatching swallows the exception.
        val closedPort = ServerSocket(0).use { it.localPort }
        repeat(4) {
            runCatching { api.client.newCall(Request.Builder().url("http://localhost:$closedPort/").build()).execute() }
        }
        assertTrue(hosts.getWeight("127.0.0.1") <= -1)

        // Failures marked from several request threads at once all count.
        val threads = (1..4).map { Thread { repeat(2500) { hosts.markFailed("10.0.0.9") } } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        // 4 threads of 2500 marks make 10000 steps of 0.3. The expected value repeats the same
        // float subtractions so the rounding matches exactly, then truncates the way toInt does.
        var expected = 0f
        repeat(10000) { expected -= 0.3f }
        assertEquals(expected.toInt(), hosts.getWeight("10.0.0.9"))
    }
}
