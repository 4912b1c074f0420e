/*
 * Wraps DES encryption and decryption for byte arrays and strings. encryptEcb keys the cipher
 * straight from raw bytes. encrypt and decrypt derive the key from a string through DESKeySpec and
 * SecretKeyFactory, and carry text as UTF-8 wrapped in Base64. decrypt catches every failure and
 * returns an empty string, so a caller cannot tell a bad key from bad input.
 */
package com.video.master.wowhttp.okhttp

import android.annotation.SuppressLint
import android.util.Base64
import com.video.master.wowhttp.signature.Base64Codec
import java.nio.charset.Charset
import java.security.Key
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.SecretKeySpec

object DesCipher {
    val instance: DesCipher get() = this

    /**
     * Generate a [Key] to use for encrypting data with the DES algorithm.
     *
     * @param keyData 8 bytes (64 bits) key material.
     * @return [Key] generated key
     */
    private fun makeDesKey(keyData: ByteArray): Key {
        return SecretKeySpec(keyData, "DES")
    }

    fun encryptEcb(data: ByteArray?, key: ByteArray?): ByteArray {
        require(data != null) { "Specified data must not be null" }
        require(key != null) { "Specified key must not be null" }
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        // Unlike encrypt and decrypt, the key bytes are used as given, with no DESKeySpec step.
        val secretKey = makeDesKey(key)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return cipher.doFinal(data)
    }
    // 截取密钥为 8 字节
    fun truncateKeyTo8Bytes(key: ByteArray?): ByteArray {
        // 如果密钥长度超过 8 字节，则截取前 8 字节
        return Arrays.copyOf(key, 8)
    }
    //解密
    @SuppressLint("GetInstance")
    fun decrypt(src: String?, key: String,isBase64 : Boolean=true): String {
        try {
            // DESKeySpec takes the first 8 bytes of the key's UTF-8 bytes. A shorter key throws
            // here, and the method then returns an empty string.
            val b = DESKeySpec(key.toByteArray())
            val kf = SecretKeyFactory.getInstance("DES")
            val k: SecretKey = kf.generateSecret(b)
            val cipher = Cipher.getInstance("DES")
            cipher.init(Cipher.DECRYPT_MODE, k)
            // isBase64 picks the alphabet: true decodes URL-safe Base64 ('-' and '_'), and false
            // decodes the standard one.
            val flag = if (isBase64) Base64.URL_SAFE else Base64.DEFAULT
            val decoded = cipher.doFinal(Base64.decode(src, flag))
            return String(decoded, Charset.forName("utf-8"))
        } catch (e: Exception) {

        }
        // Reached only after an exception, such as bad Base64, a wrong key or bad padding.
        return ""
    }
    //加密
    @SuppressLint("GetInstance")
    fun encrypt(data: String, key: String): String {
        val b = DESKeySpec(key.toByteArray())
        val kf = SecretKeyFactory.getInstance("DES")
        val k: SecretKey = kf.generateSecret(b)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, k)
        // The ciphertext comes back as a Base64 string from Base64Codec. decrypt has to be called
        // with the alphabet flag that matches it.
        return Base64Codec.encodeBase64String(cipher.doFinal(data.toByteArray(Charset.forName("utf-8"))))
    }


}
