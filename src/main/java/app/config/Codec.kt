/*
 * Byte and string helpers: UTF-8 decoding, HMAC-SHA1 rendered as lowercase hex through toHex, hex
 * parsing back to bytes, and replacing non-alphanumeric bytes with '0'.
 */
package app.config

import java.nio.charset.Charset

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal fun toUtf8String(by: ByteArray): String {
    val charset = Charset.forName("utf-8")
    return String(by, charset)
}


/**
 * The MAC is keyed with the key's UTF-8 bytes and yields 40 lowercase hex characters; any failure,
 * including an unavailable algorithm, is rethrown as RuntimeException.
 */
internal fun hmacSha1(data: ByteArray, key: String): String {
    return try {
        val mac = Mac.getInstance("HmacSHA1")
        val secret = key.toByteArray(Charset.forName("UTF-8"))
        val secretKey = SecretKeySpec(secret, mac.algorithm)
        mac.init(secretKey)
        val digest = mac.doFinal(data)
        toHex(digest)
    } catch (e: Exception) {
        throw RuntimeException("HMAC-SHA1 encode error", e)
    }
}

internal fun hexToBytes(src: String): ByteArray? {
    if (src.length < 1) {
        return null
    }
    // Two hex digits make one byte, high digit first, so "1A" gives 26; an odd trailing digit is
    // dropped, and a non-hex digit throws NumberFormatException.
    val encrypted = ByteArray(src.length / 2)
    for (i in encrypted.indices) {
        val high = src.substring(i * 2, i * 2 + 1).toInt(16)
        val low = src.substring(i * 2 + 1, i * 2 + 2).toInt(16)
        encrypted[i] = (high * 16 + low).toByte()
    }
    return encrypted
}

internal fun toHex(buf: ByteArray): String {
    val result = StringBuffer(2 * buf.size)
    for (i in buf.indices) {
        // Masking with 0xff makes each byte non-negative; values below 16 get a leading zero so
        // every byte takes two characters, e.g. 10 becomes "0a".
        if (buf[i].toInt() and 0xff < 16) {
            result.append("0")
        }
        result.append(Integer.toHexString(buf[i].toInt() and 0xff))
    }
    return result.toString()
}

fun keepAlphanumeric(string: String): String {
    val b = string.toByteArray(charset("utf-8"))
    val len = b.size
    for (i in 0 until len) {
        if (!isAlphanumeric(b[i])) {
            // The replacement works per UTF-8 byte, so a two-byte character such as "é" becomes
            // "00".
            b[i] = 0x30
        }
    }
    return String(b, charset("utf-8"))
}

fun isAlphanumeric(character: Byte): Boolean {
    return character >= 0x30 && character <= 0x39 ||  // 0-9
            character >= 0x61 && character <= 0x7a ||  // a-z
            character >= 0x41 && character <= 0x5a // A-Z
    // ascii code
}
