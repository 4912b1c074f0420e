/*
 * Signs requests for the graphics host with ApiClient.iv as the key, leaving bodies and parameters
 * unchanged, so encrypt and decrypt return their input.
 */
package com.video.master.wowhttp.okhttp.strategy

import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.signature.RequestSigner
import okhttp3.RequestBody

/**
 * Used for the graphics host; payloads are sent as they are.
 */
object RawStrategy : Strategy {

    override val key: String
        get() = ApiClient.iv

    override fun encryptBody(bodyJson: String): String = bodyJson

    override fun encodeParams(params: String?): String? = params

    /**
     * Uses the secretKey argument rather than key; the interceptor passes key in.
     */
    override fun sign(
        requestPath: String?,
        secretKey: String,
        queryStr: String,
        body: RequestBody?,
    ): String = RequestSigner.signPost(requestPath, secretKey, queryStr, readBody(body))
}
