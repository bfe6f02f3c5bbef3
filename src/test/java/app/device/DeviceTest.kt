/*
 * Checks that the device values handed to the network layer come from Build, and that the
 * preference cache key gains the sub-process part of the process name.
 */
package app.device

import android.os.Build
import app.callback.ConfigProvider
import app.log2.Logger
import com.ht.adsdk.HTMainActivity
import com.ht.adsdk.core.api.HTApiClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    @Test
    fun theNetworkLayerGetsTheDevicesOwnValues() {
        // Starting the main activity initialises the client whose component registry supplies the
        // ConfigProvider.
        Robolectric.buildActivity(HTMainActivity::class.java).setup()
        val device = HTApiClient.getInstance().heyCenter.getComponent(ConfigProvider::class.java)!!
        assertEquals(Build.MODEL, device.getName())
        assertEquals(Build.BRAND, device.getAppId())
        assertEquals((abs("".hashCode()) % 100000).toString(), device.getRegion())
        assertEquals("mobile", device.getVersion())
    }

    @Test
    fun aSubProcessGetsItsOwnPreferenceKey() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("pref_net_okhttp_v2_a", ProcessNameResolver(app, Logger(), "_a").getCacheKey())
        // In the main process only the _a suffix is appended. With process name package:sync:dns,
        // the part after the package has its colons turned into underscores, giving
        // pref_net_okhttp_v2_a_sync_dns.
        org.robolectric.shadows.ShadowApplication.setProcessName("${app.packageName}:sync:dns")
        assertEquals("pref_net_okhttp_v2_a_sync_dns", ProcessNameResolver(app, Logger(), "_a").getCacheKey())
    }
}
