/*
 * Checks a SHA1withECDSA signature over raw bytes against an EC public key given as hex text of
 * its X.509 encoding, which HexCodec.hexToBytes turns into bytes.
 */
package app.net.util

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

internal object EcdsaVerifier {
    val KEY_ALGORITHM: String = "EC"

    internal fun verify(
        data: ByteArray,
        sign: ByteArray,
        publicKey: String
    ): Boolean {
        try {
            val keySpec: X509EncodedKeySpec = X509EncodedKeySpec(HexCodec.hexToBytes(publicKey))
            val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            val generatePublic: PublicKey = keyFactory.generatePublic(keySpec)
            val signature: Signature = Signature.getInstance("SHA1withECDSA")
            signature.initVerify(generatePublic)
            signature.update(data)
            // A well-formed signature that does not match gives false, while a key or signature
            // that cannot be parsed throws.
            return signature.verify(sign)
        } catch (e: Exception) {
            // Every failure surfaces here as a RuntimeException with its cause, including the
            // failure from an empty key string, for which hexToBytes returns null.
            throw RuntimeException("verify sign with ecdsa error", e)
        }
    }
}
