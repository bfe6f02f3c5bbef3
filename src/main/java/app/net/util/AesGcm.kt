package app.net.util

import androidx.annotation.RequiresApi
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesGcm {

    internal object AesGcmDecryptor {
        private const val TRANSFORMATION: String = "AES/GCM/NoPadding"
        /**
         * The input holds a 12-byte IV followed by the ciphertext and its 16-byte tag.
         * @param encryptedData The input data is to be decrypted.
         * @param key Length is required to be 16, 24 or 32.
         * @return The decrypted data.
         */
        @RequiresApi(19)
        fun decrypt(encryptedData: ByteArray, key: ByteArray): ByteArray {
            // Input shorter than 28 bytes cannot hold the 12-byte IV and the 16-byte tag, even
            // with an empty ciphertext.
            if (encryptedData.size < 28) {
                throw IllegalArgumentException()
            }
            try {
                val keySpec = SecretKeySpec(key, "AES")
                val parameterSpec = createSpec(encryptedData, 0, 12)
                val cipher = Cipher.getInstance(
                    TRANSFORMATION
                )
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, keySpec, parameterSpec)
                // Bytes after the IV are the ciphertext plus tag; a tag mismatch throws and is
                // wrapped below.
                return cipher.doFinal(
                    encryptedData,
                    12,
                    encryptedData.size - 12
                )
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun createSpec(src: ByteArray, off: Int, len: Int): AlgorithmParameterSpec {
            // 128 is the tag length in bits.
            return GCMParameterSpec(128, src, off, len)
        }
    }
}
