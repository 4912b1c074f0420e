/*
 * Builds a multi-line debug dump of one HTTP exchange and passes it to LongLogPrinter and standard
 * output. logRequestResponse gathers the method, host, path, selected headers, query, body, status
 * and response body. The two private helpers turn bodies into text, and decrypt them with
 * DesCipher and ApiClient.appId depending on the request host. Nothing is built when
 * DebugLog.enabled is false.
 */
package com.video.master.wowhttp.okhttp

import com.video.master.utils.log.DebugLog
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class HttpLogger {
    companion object{
        private fun requestBodyToString(request: Request) : String? {
            request.body ?: return null
            return try {
                // Writing into a fresh okio Buffer copies the body bytes. Any failure prints the
                // stack trace and gives null.
                val buffer = Buffer()
                request.body!!.writeTo(buffer)
                buffer.readUtf8()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        private fun responseBodyToString(response: Response) : String? {
            response.body ?: return null
            return try {
                //decrypt返回时加密
                if (response?.request?.url?.host == ApiEndpoints.faccoreHost){
                    // peekBody reads at most 1 MiB (1024 * 1024 bytes) without consuming the
                    // response, so the body stays readable downstream. Responses from faccore
                    // hosts are decrypted as URL-safe Base64.
                    DesCipher.decrypt(response.peekBody(1024 * 1024).string(), ApiClient.appId)
                }else{
                    response.peekBody(1024 * 1024).string()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        fun logRequestResponse(request: Request, response: Response) {
            if (!DebugLog.enabled) return
            val sb = StringBuilder()
            sb.append("\n method:")
            sb.append(request.method)
            sb.append("\n host:")
            sb.append(request.url.host)
            sb.append("\n path:")
            sb.append(request.url.encodedPath)

            sb.append("\n Content-Type:")
            sb.append(request.header("Content-Type"))

            sb.append("\n X-Source:")
            sb.append(request.header("X-Source"))

            sb.append("\n X-Signature:")
            sb.append(request.header("X-Signature"))

            sb.append("\n query:")
            sb.append(request.url.encodedQuery)
            if (request.body != null) {
                // Bodies sent to cloudApiHost are logged as they are. Bodies for any other host
                // are DES-decrypted from standard Base64, and a failed decrypt logs as empty text.
                var bodyStr = if (request?.url?.host == ApiEndpoints.cloudApiHost)requestBodyToString(request) else DesCipher.decrypt(requestBodyToString(request), ApiClient.appId, isBase64 = false)
                sb.append("\n body:")
                sb.append(bodyStr)
            }
            sb.append("\n status:")
            sb.append(response.code.toString())
            sb.append("\n message:")
            sb.append(response.message)
            sb.append("\n response:")
            sb.append(responseBodyToString(response))


            // This line is added only when the response carries that header.
            val sessionId = response.header("x-sessionid")
            if (sessionId != null) {
                sb.append("\n x-sessionid:")
                sb.append(sessionId)
            }
            LongLogPrinter.printChunked("",sb.toString())

            //调试用
            println("$sb")
        }
    }
}
