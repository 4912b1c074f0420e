/*
 * Signs each outgoing request. The host picks a strategy, and that strategy's key and rules
 * produce the X-Signature header, sent with a fixed X-Crypto header. The request is then sent on,
 * and both request and response are logged.
 */
package com.video.master.wowhttp.okhttp.interceptor

import com.video.master.wowhttp.okhttp.HttpLogger
import com.video.master.wowhttp.okhttp.strategy.StrategyFactory
import com.video.master.wowhttp.signature.RequestSigner
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SignatureInterceptor : Interceptor {

    private val signatureHeader = "X-Signature"

    private fun buildSignature(request: Request): String {
        val host = request.url.host
        // Throws IllegalArgumentException for a host StrategyFactory does not know, so such a
        // request fails here and is never sent.
        val strategy = StrategyFactory.strategyForHost(host)
        val secretKey = strategy.key
        val queryStr = request.url.query ?: ""
        val apiPath = request.url.toUri().path
        // GET is signed with an empty body whatever the strategy; methods other than GET and POST
        // get an empty signature.
        return when (request.method) {
            "POST" ->
                strategy.sign(apiPath, secretKey, queryStr, request.body)
            "GET" ->
                RequestSigner.signGet(apiPath, secretKey, queryStr, "")
            else -> ""
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val signature = buildSignature(request)
        request = request.newBuilder()
            .header(signatureHeader, signature)
            .header("X-Crypto", "des")
            .build()

        val response = chain.proceed(request)
        // The header value is read but not used.
        response.header("Server-Encrypt", "true")
        HttpLogger.logRequestResponse(request, response)
        return response
    }
}
