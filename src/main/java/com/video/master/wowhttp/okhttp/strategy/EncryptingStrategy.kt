/*
 * Signing rules for the host whose bodies pass through DesCipher, keyed by ApiClient.publicKey and
 * ApiClient.appId; encodeParams, and so Strategy.decrypt, runs DesCipher decryption.
 */
package com.video.master.wowhttp.okhttp.strategy

import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.DesCipher
import com.video.master.wowhttp.signature.RequestSigner
import okhttp3.RequestBody

/**
 * Used for the host whose request bodies go through [DesCipher].
 */
object EncryptingStrategy : Strategy {

    override val key: String
        get() = ApiClient.publicKey

    override fun encryptBody(bodyJson: String): String =
        DesCipher.instance.encrypt(bodyJson, ApiClient.appId)

    override fun encodeParams(params: String?): String? =
        DesCipher.instance.decrypt(params, ApiClient.appId, true)

    override fun sign(
        requestPath: String?,
        secretKey: String,
        queryStr: String,
        body: RequestBody?,
    ): String {
        // The body is read from the request and decrypted first, so the signature covers the
        // decrypted text, not the bytes actually sent.
        val decryptedBody =
            DesCipher.instance.decrypt(readBody(body), ApiClient.appId, false)
        return RequestSigner.signPost(requestPath, secretKey, queryStr, decryptedBody)
    }
}
