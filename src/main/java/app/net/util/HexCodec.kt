/*
 * Converts hex text to bytes and bytes to UTF-8 text.
 */
package app.net.util

import java.nio.charset.Charset

internal object HexCodec {
    @JvmStatic
    internal fun hexToBytes(src: String): ByteArray? {
        // Empty input gives null rather than an empty array.
        if (src.length < 1) {
            return null
        }
        // Two characters make one byte and an odd last character is dropped, so "abc" yields the
        // single byte 0xAB; a non-hex character throws NumberFormatException.
        val encrypted = ByteArray(src.length / 2)
        for (i in 0 until src.length / 2) {
            val high = Integer.parseInt(src.substring(i * 2, i * 2 + 1), 16)
            val low = Integer.parseInt(src.substring(i * 2 + 1, i * 2 + 2), 16)
            encrypted[i] = (high * 16 + low).toByte()
        }
        return encrypted
    }

    @JvmStatic
    internal fun toUtf8String(by: ByteArray): String {
        return String(by, Charset.forName("utf-8"))
    }
}
