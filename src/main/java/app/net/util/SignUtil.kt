package app.net.util

import java.security.MessageDigest

/**
 * Signs the allnet HTTP-DNS request fields: the SHA-256 of the sorted "key=value&..." text, in hex.
 */
object SignUtil {
    @JvmStatic
    fun sign(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
