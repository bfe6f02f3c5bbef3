/*
 * Checks HttpDnsDao round trips against the Robolectric application's storage: address answers
 * with per-IP failure fields, the white list, and domain unit sets per host. Each check writes
 * through an update method and reads back through the matching query.
 */
package dns.callback

import app.dns3.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp6.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpDnsDaoTest {
    private val dao = HttpDnsDao.getOrCreate(RuntimeEnvironment.getApplication())

    @Test
    fun answersAreStoredAndServedBackWithTheirFailures() {
        val type = DnsType.TYPE_HTTP
        val info = AddressInfo("a.com", type.value, "wifi").apply {
            ipList += IpInfo("a.com", type.value, 60, "wifi", "10.0.0.1", 443, weight = 5, dnUnitSet = "set1")
            ipList += IpInfo("a.com", type.value, 60, "wifi", "10.0.0.2", 443, weight = 1, dnUnitSet = "set1")
        }
        dao.updateAddressInfos(info)
        val stored = dao.queryAddressInfo("a.com", type, "wifi")!!
        assertEquals(listOf("10.0.0.1", "10.0.0.2"), stored.ipList.map { it.ip })
        // The expire value survives the round trip.
        assertEquals(info.ipList[0].expire, stored.ipList[0].expire)

        stored.ipList[1].markFailed(1, 1234L, "refused")
        dao.updateIpInfo(listOf(stored.ipList[1]))
        // updateIpInfo saves only the marked entry. queryIpInfoByType groups entries by host
        // joined to the network key, so "a.com" plus "wifi" gives "a.comwifi".
        val failed = dao.queryIpInfoByType(type).getValue("a.comwifi").single { it.ip == "10.0.0.2" }
        assertEquals(1, failed.failCount)
        assertEquals("refused", failed.failMsg)
    }

    @Test
    fun theWhiteListIsReplacedWholeAndDomainUnitsPerHost() {
        dao.updateWhiteDomainList(listOf(DomainWhiteEntity("a.com"), DomainWhiteEntity("b.com")))
        dao.updateWhiteDomainList(listOf(DomainWhiteEntity("c.com")))
        // The second update replaces the whole list, so only c.com remains.
        assertEquals(listOf("c.com"), dao.getWhiteDomainList().map { it.host })

        dao.updateDnUnitSet(DomainUnitEntity("set1", 99, "a.com", "aug1", "adg"))
        dao.updateDnUnitSet(DomainUnitEntity("set2", 99, "a.com", "aug1", "adg"))
        // A later unit set for the same host replaces the earlier one, leaving only set2.
        assertEquals(listOf("set2"), dao.getDnUnitSet("a.com").map { it.dnUnitSet })
    }
}
