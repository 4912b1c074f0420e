package com.video.master.wowhttp.okhttp.strategy

import okhttp3.RequestBody
import okio.Buffer
import java.nio.charset.Charset

/**
 * Per-host rules for signing requests. Each strategy describes:
 *  - which secret key is used
 *  - how the parameters are encoded
 *  - how the request body is wrapped (plain or encrypted)
 *  - how the final signature is computed
 */
interface Strategy {

    val key: String

    fun encryptBody(bodyJson: String): String

    fun encodeParams(params: String?): String?

    /** The request body as this host takes it. */
    fun encrypt(bodyJson: String): String = encryptBody(bodyJson)

    /** The answer as plain text: the same decoding as the parameters get. */
    fun decrypt(response: String?): String? = encodeParams(response)

    fun sign(
        requestPath: String?,
        secretKey: String,
        queryStr: String,
        body: RequestBody?,
    ): String

    fun readBody(body: RequestBody?): String {
        if (body == null) return ""
        val buffer = Buffer()
        body.writeTo(buffer)
        val utf8 = Charset.forName("UTF-8")
        val charset = body.contentType()?.charset(utf8) ?: utf8
        return buffer.readString(charset)
    }
}
