package com.video.master.wowhttp.signature

/**
 * Builds the request signature: an HMAC over method, path, query and body,
 * encoded as URL-safe Base64.
 */
object RequestSigner {

    fun signPost(apiPath: String?, secretKey: String, queryStr: String?, body: String?): String {
        val signString = "POST\n$apiPath\n$queryStr\n$body"
        return hmacBase64(secretKey, signString)
    }

    fun signGet(apiPath: String?, secretKey: String, queryStr: String?, body: String?): String {
        val signString = "GET\n$apiPath\n$queryStr\n$body"
        return hmacBase64(secretKey, signString)
    }

    private fun hmacBase64(secretKey: String, signString: String): String {
        val macData = HmacDigest.compute(secretKey, signString)
        return UrlSafeBase64.encodeBase64URLSafeString(macData)
    }

}
