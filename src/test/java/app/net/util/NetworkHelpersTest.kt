/*
 * Checks the small networking helpers one at a time, each test building its own inputs rather than
 * sharing fixtures. The helpers covered are URL query building, AES-GCM opening, ECDSA checks with
 * hex decoding, IP literals and address filtering, weighted ordering, host command versions, file
 * storage and main-thread posting. Robolectric supplies the application context for FileStore and
 * the main looper that MainExecutor posts to.
 */
package app.net.util

import android.os.Looper
import app.command.CommandInfo
import app.command.HostCommandState
import app.config.FileStore
import app.config.MainExecutor
import app.net.filter.AddressFilter
import app.url.UrlBuilder
import okhttp6.httpdns.IpInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.Signature
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NetworkHelpersTest {

    @Test
    fun urlParamsAreSortedByKeyAndTheirValuesEncoded() {
        // The existing query x=1 stays first, and the added params follow sorted by key, so a
        // comes before b although b was added first. An empty value still gives "a=", and the
        // space in "a b" is form-encoded as "+".
        val url = UrlBuilder("https://h.example/d?x=1").addParam("b", "a b").addParam("a", "").build()
        assertEquals("https://h.example/d?x=1&a=&b=a+b", url)
    }

    @Test
    fun aesGcmDecryptsWhatWasSealedWithTheSameKeyAndRejectsATamperedTag() {
        val key = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // decrypt receives the 12-byte IV followed by the ciphertext with its 128-bit tag, so it
        // must take the IV from the first 12 bytes.
        val sealed = iv + cipher.doFinal("dns list".toByteArray())
        assertEquals("dns list", String(AesGcm.AesGcmDecryptor.decrypt(sealed, key)))
        // Bumping the last byte alters the GCM tag, so decryption must throw rather than return
        // altered plaintext; runCatching turns that throw into a failure result.
        sealed[sealed.size - 1] = (sealed[sealed.size - 1] + 1).toByte()
        assertTrue(runCatching { AesGcm.AesGcmDecryptor.decrypt(sealed, key) }.isFailure)
    }

    @Test
    fun anEcdsaSignatureVerifiesOnlyForItsOwnData() {
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val sign = Signature.getInstance("SHA1withECDSA").run {
            initSign(pair.private)
            update("payload".toByteArray())
            sign()
        }
        // The public key is passed as lowercase hex of its X.509 encoding, two digits per byte
        // from "%02x".
        val publicHex = pair.public.encoded.joinToString("") { "%02x".format(it) }
        assertTrue(EcdsaVerifier.verify("payload".toByteArray(), sign, publicHex))
        assertFalse(EcdsaVerifier.verify("other".toByteArray(), sign, publicHex))
        // "0a" decodes to 10, and "ff" to 255, which is -1 as a signed Kotlin byte.
        assertArrayEquals(byteArrayOf(0x0a, -1), HexCodec.hexToBytes("0aff"))
    }

    @Test
    fun ipLiteralsAreToldApartAndFilteredByStrategy() {
        assertTrue(IpAddressUtil.isIpv4("10.0.0.1"))
        // 256 does not fit an octet, so the dotted shape alone does not make a string IPv4.
        assertFalse(IpAddressUtil.isIpv4("256.0.0.1"))
        assertTrue(IpAddressUtil.isIpv6("fe80::1"))
        assertFalse(IpAddressUtil.isIpAddress("example.com"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), IpAddressUtil.parseIpv4("1.2.3.4"))
        val both = listOf(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("fe80::1"))
        // The "ipv4" strategy keeps only the IPv4 entry and "ipv6" only the IPv6 one, while
        // "default" returns the list unchanged and in order.
        assertEquals(listOf(both[0]), AddressFilter.Factory.create("ipv4").filterAddresses(both))
        assertEquals(listOf(both[1]), AddressFilter.Factory.create("ipv6").filterAddresses(both))
        assertEquals(both, AddressFilter.Factory.create("default").filterAddresses(both))
    }

    @Test
    fun weightedOrderingNeverPutsAWeightlessAddressFirst() {
        repeat(20) {
            // One weight-0 entry sits beside two weight-5 ones, and the check runs 20 times so
            // that a weightless entry ever coming first would show even if the order varies
            // between calls.
            val list = mutableListOf(IpInfo(ip = "a", weight = 0), IpInfo(ip = "b", weight = 5), IpInfo(ip = "c", weight = 5))
            assertTrue(IpWeightSorter.sortByWeight(list).first().ip != "a")
        }
        val hooked = mutableListOf(IpInfo(ip = "a", weight = 5), IpInfo(ip = "b", weight = 0))
        // The hook replaces stored weights by ip: "a" gets -5 and anything else 5, so "b", stored
        // with weight 0, sorts first.
        assertEquals("b", IpWeightSorter.sortByWeight(hooked) { if (it == "a") -5 else 5 }.first().ip)
        val weighted = listOf(0, 5).map { w -> object : app.callback.Weighted { override fun weight() = w } }
        // With weights 0 and 5, all 100 picks must return the weight-5 item.
        repeat(100) { assertEquals(5, RandomUtil.pickWeighted(weighted)!!.weight()) }
    }

    @Test
    fun hostCommandsFollowTheirVersionsAndTheOpenSwitch() {
        val state = HostCommandState(0, 0, "h", true)
        state.applyCommand(CommandInfo(3, 2, null))
        // The second command repeats cmd 3 with version 1, below the stored version 2, so the list
        // keeps only (3, 2).
        state.applyCommand(CommandInfo(3, 1, null))
        assertEquals(listOf(CommandInfo(3, 2, null)), state.getCommands())
        state.applyCommand(CommandInfo(2, 1, null))
        state.applyCommand(CommandInfo(4, 3, null))
        // After (2, 1) and (4, 3) only cmd 2 is left: cmd 3 is gone and (4, 3) is not kept.
        assertEquals(listOf(2), state.getCommands().map { it.cmd })
        state.applyCommand(CommandInfo(6, 2, null))
        state.applyCommand(CommandInfo(4, 4, null))
        // (6, 2) is then kept and (4, 4) is accepted, so the list reads 2, 6, 4 in arrival order.
        assertEquals(listOf(2, 6, 4), state.getCommands().map { it.cmd })
    }

    @Test
    fun filesAreStoredWholeAndPostsRunOnTheMainThread() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(FileStore.writeFile(context, "hosts", "a,b".toByteArray()))
        assertEquals("a,b", String(FileStore.readFile(context, "hosts")!!))
        var ranOn: Thread? = null
        // The post comes from a worker thread; after join the runnable is only queued, and it runs
        // once the main looper is idled.
        val worker = Thread { MainExecutor.post(Runnable { ranOn = Thread.currentThread() }) }
        worker.start()
        worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        // ranOn equals the main looper's thread, so post hands the work to the main thread and
        // does not run it on the caller.
        assertEquals(Looper.getMainLooper().thread, ranOn)
    }
}
