/*
 * Sends the app's image and video processing requests as JSON POST calls over OkHttp and hands the
 * parsed results to ResultCallback listeners. Each public request method builds a JSON body and a
 * list of query parameters, usually an API key, an encoded device description and a millisecond
 * timestamp, then calls postJson. postJson encrypts the body with the strategy StrategyFactory
 * picks for the URL's host and enqueues the call. ResponseCallback later decrypts and parses the
 * reply with parseResponse, using the same host-based strategy. All requests share the single
 * OkHttpClient that the singleton's constructor builds.
 */
package com.video.master.wowhttp.okhttp

import android.content.Context
import android.net.Uri
import com.base.http.security.ByteCodec
import com.google.gson.Gson
import com.video.master.utils.SystemInfo
import com.video.master.utils.toJson
import com.video.master.wowhttp.bean.AnimalFaceBean
import com.video.master.wowhttp.bean.AnimalFaceRequest
import com.video.master.wowhttp.bean.CartoonBody
import com.video.master.wowhttp.bean.CartoonDataBean
import com.video.master.wowhttp.bean.CartoonImageBean
import com.video.master.wowhttp.bean.CartoonImageRequest
import com.video.master.wowhttp.bean.CartoonVideoBean
import com.video.master.wowhttp.bean.CartoonVideoRequest
import com.video.master.wowhttp.bean.ColorizeBody
import com.video.master.wowhttp.bean.ColorizeDataBean
import com.video.master.wowhttp.bean.DeviceBean
import com.video.master.wowhttp.bean.FaceDeviceBean
import com.video.master.wowhttp.bean.FakeFaceBean
import com.video.master.wowhttp.bean.FakeFaceRequestBody
import com.video.master.wowhttp.bean.RenderBody
import com.video.master.wowhttp.bean.RenderDataBean
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.Result.ErrorMsg
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import com.video.master.wowhttp.okhttp.interceptor.SignatureInterceptor
import com.video.master.wowhttp.okhttp.strategy.StrategyFactory
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import retrofit2.HttpException

/**
 * Reached through the companion's instance; the constructor has the side effect of assigning the
 * shared companion okHttpClient.
 */
class ApiClient {
    /**
     * The holder object creates the single ApiClient when instance is first read.
     */
    private object SingletonHolder {
        val instance = ApiClient()
    }

    /**
     * Nothing adds to this list, so it stays empty, and requestCartoonData, its only user, posts
     * to a URL with no query string.
     */
    private val params: ArrayList<Pair<String, Any>>

    init {
        params = ArrayList()
        // okHttpClient is lateinit, so reading it before any ApiClient is constructed throws
        // UninitializedPropertyAccessException.
        okHttpClient = createHttpClient()
    }

    /**
     * Every request goes through SignatureInterceptor. A call fails with a timeout after 50 s to
     * connect, 50 s between writes or 60 s between reads.
     */
    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(SignatureInterceptor())
        builder.connectTimeout(50, TimeUnit.SECONDS)
        builder.writeTimeout(50, TimeUnit.SECONDS)
        builder.readTimeout(60, TimeUnit.SECONDS)
        return builder.build()
    }

    private fun buildUrl(url: String, params: List<Pair<String, Any>>): String {
        val sb = StringBuilder(url)

        val urlOut: String
        if (params.isNotEmpty()) {
            sb.append("?")

            // Each pair adds a trailing "&", and the substring below drops the final one.
            for (param in params) {
                sb.append(param.first)
                    .append("=")
                    .append(param.second)
                    .append("&")
            }
            // 去除最后一个&号
            urlOut = sb.substring(0, sb.length - 1)
        } else {
            urlOut = sb.toString()
        }
        return urlOut
    }

    /**
     * post获取数据
     */
    private fun <T> postJson(
        context: Context,
        url: String,
        json: String,
        params: ArrayList<Pair<String, Any>>,
        classOfT: Class<T>,
        listener: ResultCallback<T>
    ) {
        val type = "application/json".toMediaType()
        // Uri.parse gives a null host for a URL without one, and the !! then throws
        // NullPointerException before any request is sent.
        val host = Uri.parse(url).host
        val strategy = StrategyFactory.strategyForHost(host!!)
        // The body is encrypted by the host's strategy. ResponseCallback decrypts the reply with
        // the strategy for the response's host, so both ends stay matched.
        val body = strategy.encrypt(json).toRequestBody(type)

        val builder = Request.Builder()
        builder.header("Content-Type", "application/json")
        // X-Source carries the app's package name from SystemInfo.
        builder.header("X-Source", SystemInfo.getPackageName(context))

        val postUrl = buildUrl(url, params)
        builder.url(postUrl)
        builder.post(body)

        val request = builder.build()

        // The call is asynchronous. This method returns at once, and the listener is invoked later
        // from OkHttp's callback thread, not the caller's thread.
        okHttpClient.newCall(request).enqueue(ResponseCallback(listener, this, classOfT))
    }

    /**
     * Decrypts the raw body with the host's strategy and wraps the decoded object in a new Result.
     * Exceptions from decryption or Gson propagate to onResponse, which reports them through
     * onFailed.
     */
    private fun <T> parseResponse(response: String?, classOfT: Class<T>, host: String): Result<T> {
        val mResult: Result<T> = Result()
        val strategy = StrategyFactory.strategyForHost(host)
        val decryptResult = strategy.decrypt(response)
        // When String is requested, the decrypted text is returned as is, through an unchecked
        // cast, without JSON parsing.
        val dataObj = if (classOfT == String::class.java) {
            decryptResult as T
        } else {
            Gson().fromJson(decryptResult, classOfT)
        }
        mResult.data = dataObj
        return mResult
    }

    fun requestCartoonData(
        context: Context,
        key: String,
        etag: String,
        imageWidth: Int,
        imageHeight: Int,
        imageSize: Int,
        templateId: Int,
        gender: String,
        ethnicity: Int,
        childFlag: Int,
        waitForResult: Boolean,
        listener: ResultCallback<CartoonDataBean>
    ) {
        val json = CartoonBody.createBody(
            context, key, etag, imageWidth, imageHeight, imageSize, templateId, gender, ethnicity,
            childFlag, waitForResult
        )
        // Unlike the other requests, this one passes the empty shared params, so it carries no
        // api_key, device or timestamp query values.
        postJson(
            context,
            ApiEndpoints.instance.cartoonUrl,
            json,
            params,
            CartoonDataBean::class.java,
            listener
        )
    }

    fun requestRender(
        context: Context,
        url: String,
        returnUrl: Boolean,
        styleCode: String,
        waitForResult: Boolean,
        listener: ResultCallback<RenderDataBean>
    ) {
        val json = RenderBody.buildRequestJson(url, returnUrl, styleCode, waitForResult)
        // Render and colorize requests send apiKey and DeviceBean's encoded device info. The face
        // and cartoon requests use faceApiKey and an encrypted FaceDeviceBean instead.
        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", apiKey))
            add(Pair("device", DeviceBean.encodeDeviceInfo(context)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }
        postJson(
            context,
            ApiEndpoints.instance.renderImageUrl,
            json,
            params,
            RenderDataBean::class.java,
            listener = listener
        )
    }

    fun requestFakeFace(
        context: Context,
        imageUrl: String,
        imageBase64: String,
        videoCode: String,
        fileName: List<String>?,
        data: List<Int>?,
        listener: ResultCallback<FakeFaceBean>
    ) {
        // Sources are tried in order: imageUrl, then imageBase64, then fileName with data. For
        // example, a non-empty imageUrl wins even when imageBase64 is also set, and the list form
        // is used only when both strings are empty and both lists are non-null.
        var json = ""
        if (imageUrl.isNotEmpty()) {
            json = FakeFaceRequestBody.buildFromImageUrl(imageUrl, videoCode)
        } else if (imageBase64.isNotEmpty()) {
            json = FakeFaceRequestBody.buildFromImageBase64(imageBase64, videoCode)
        } else if (fileName != null && data != null) {
            json = FakeFaceRequestBody.buildFromUrlList(fileName, data, videoCode)
        }
        // When no source applies, the listener gets a default ErrorMsg synchronously and no
        // request is made.
        if (json.isEmpty()) {
            listener.onFailed(ErrorMsg())
            return
        }
        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            // The device key comes from signKey, decoded with ByteCodec and cut to 8 bytes. The
            // FaceDeviceBean JSON is encrypted with that key in ECB mode and re-encoded with
            // ByteCodec for the query string.
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice = DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)
            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }
        postJson(
            context,
            ApiEndpoints.instance.faceMorphingUrl,
            json,
            params,
            FakeFaceBean::class.java,
            listener
        )
    }

    /**
     * Works like requestFakeFace but without the file-list source, and posts to faceFakeUrl
     * instead of faceMorphingUrl.
     */
    fun requestFakeFaceFromUrl(
        context: Context,
        imageUrl: String,
        imageBase64: String,
        videoCode: String,
        listener: ResultCallback<FakeFaceBean>
    ) {
        var json = ""
        if (imageUrl.isNotEmpty()) {
            json = FakeFaceRequestBody.buildFromImageUrl(imageUrl, videoCode)
        } else if (imageBase64.isNotEmpty()) {
            json = FakeFaceRequestBody.buildFromImageBase64(imageBase64, videoCode)
        }
        if (json.isEmpty()) {
            listener.onFailed(ErrorMsg())
            return
        }
        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice = DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)
            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }
        postJson(
            context,
            ApiEndpoints.instance.faceFakeUrl,
            json,
            params,
            FakeFaceBean::class.java,
            listener
        )
    }

    /**
     * Colorizes the image at imageUrl with the given model; the body comes from ColorizeBody, and
     * the parameters match requestRender.
     */
    fun requestColorize(
        context: Context,
        imageUrl: String,
        modelId: Int,
        enhance: Boolean,
        listener: ResultCallback<ColorizeDataBean>
    ) {
        val json = ColorizeBody.buildRequestJson(imageUrl, modelId, enhance)

        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", apiKey))
            add(Pair("device", DeviceBean.encodeDeviceInfo(context)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }
        postJson(
            context,
            ApiEndpoints.instance.colourizeUrl,
            json,
            params,
            ColorizeDataBean::class.java,
            listener
        )
    }

    /**
     * 请求图片风格化
     */
    fun requestCartoonImage(
        context: Context,
        request: CartoonImageRequest,
        listener: ResultCallback<CartoonImageBean>
    ) {
        val json = request.toJson()

        // The same encrypted-device parameter construction appears in every face and cartoon
        // request, so a change to it must be copied to each.
        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice =
                DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)

            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }

        postJson(
            context,
            ApiEndpoints.instance.cartoonImageUrl,
            json,
            params,
            CartoonImageBean::class.java,
            listener
        )
    }

    /**
     * Serializes the request with toJson and posts it to cartoonVideoUrl, parsing the reply as
     * CartoonVideoBean.
     */
    fun requestCartoonVideo(
        context: Context,
        request: CartoonVideoRequest,
        listener: ResultCallback<CartoonVideoBean>
    ) {
        val json = request.toJson()

        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice =
                DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)

            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }

        postJson(
            context,
            ApiEndpoints.instance.cartoonVideoUrl,
            json,
            params,
            CartoonVideoBean::class.java,
            listener
        )
    }

    /**
     * Posts the animal-face request to reportUrl, not to an animal-specific endpoint.
     */
    fun requestAnimalFace(
        context: Context,
        request: AnimalFaceRequest,
        listener: ResultCallback<AnimalFaceBean>
    ) {
        val json = request.toJson()

        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice =
                DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)

            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }

        postJson(
            context,
            ApiEndpoints.instance.reportUrl,
            json,
            params,
            AnimalFaceBean::class.java,
            listener
        )
    }

    /**
     * Its body matches requestAnimalFace exactly: same endpoint, parameters and result type.
     */
    fun requestAnimalFaceRetry(
        context: Context,
        request: AnimalFaceRequest,
        listener: ResultCallback<AnimalFaceBean>
    ) {
        val json = request.toJson()

        val params = ArrayList<Pair<String, Any>>().apply {
            add(Pair("api_key", faceApiKey))
            val deviceJson = FaceDeviceBean.createDeviceInfo(context).toJson()
            val key = DesCipher.instance.truncateKeyTo8Bytes(ByteCodec.decode(signKey))
            val encryptedDevice =
                DesCipher.instance.encryptEcb(deviceJson.toByteArray(), key)

            add(Pair("device", ByteCodec.encode(encryptedDevice)))
            add(Pair("timestamp", System.currentTimeMillis().toString()))
        }

        postJson(
            context,
            ApiEndpoints.instance.reportUrl,
            json,
            params,
            AnimalFaceBean::class.java,
            listener
        )
    }

    /**
     * Adapts OkHttp's Callback to ResultCallback. It keeps the ApiClient to reach parseResponse
     * and the target class for Gson.
     */
    private class ResponseCallback<T>(
        private val callback: ResultCallback<T>,
        private val client: ApiClient,
        private val type: Class<T>
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            // Transport failures map to error codes: TimeoutException or SocketTimeoutException
            // gives 3, and the fallback is 1.
            val errorCode: Int = when (e) {
                is HttpException -> {
                    4
                }

                is TimeoutException, is SocketTimeoutException -> {
                    3
                }

                else -> {
                    1
                }
            }

            val error = ErrorMsg().apply {
                this.errorCode = errorCode
                this.errorMsg = e.message ?: ""
            }
            // The message is empty when the exception has none.
            callback.onFailed(error)
        }

        /**
         * Each response ends in exactly one call to onSuccess or onFailed.
         */
        override fun onResponse(call: Call, response: Response) {
            // The body can be read only once, so it is captured here as a string before either
            // branch uses it.
            val resultString = response.body?.string()
            // The host is taken from the final request. That matches the host postJson used to
            // pick the encryption strategy unless a redirect changed it.
            val host = response.request.url.host
            if (response.isSuccessful) {
                val result = try {
                    client.parseResponse(resultString, type, host)
                } catch (e: Exception) {
                    // A decrypt or parse failure keeps ErrorMsg's default errorCode and only sets
                    // the exception message.
                    callback.onFailed(ErrorMsg().apply { this.errorMsg = e.message ?: "" })
                    return
                }
                callback.onSuccess(result.data)
            } else {
                // Only error replies from faccoreHost get their body decrypted with appId. If that
                // throws, or for any other host, the HTTP reason phrase is used instead.
                val errorMsg = if (host == ApiEndpoints.instance.faccoreHost) {
                    try {
                        DesCipher.instance.decrypt(
                            resultString,
                            appId,
                            true
                        )
                    } catch (e: Exception) {
                        response.message
                    }
                } else {
                    response.message
                }

                val error = ErrorMsg().apply {
                    // For HTTP errors the code is the HTTP status, such as 404 or 500, rather than
                    // the small transport codes used in onFailure.
                    errorCode = response.code
                    this.errorMsg = errorMsg
                }

                callback.onFailed(error)
            }
        }
    }

    /**
     * Holds the shared client, the singleton and the credentials the request methods read.
     */
    companion object {
        private const val debug = false

        /**
         * Shared by every call, so its interceptor and timeouts apply to all requests.
         */
        lateinit var okHttpClient: OkHttpClient

        /**
         * Reading instance triggers SingletonHolder, whose construction of ApiClient also assigns
         * okHttpClient.
         */
        val instance = SingletonHolder.instance
        fun isDebug(): Boolean = debug

        /**
         * appId is the key passed to DesCipher.decrypt for faccoreHost error bodies.
         */
        val appId = "YOUR_APP_ID"
        val iv = "YOUR_IV"
        val publicKey = "YOUR_PUBLIC_KEY"
        /**
         * apiKey is sent as the api_key query value by requestRender and requestColorize.
         */
        private val apiKey = "YOUR_API_KEY"
        val secretKey = "YOUR_SECRET_KEY"

        /**
         * faceApiKey is the api_key for the face and cartoon requests, and signKey supplies the
         * key that encrypts their device parameter.
         */
        private val faceApiKey = "YOUR_FACE_API_KEY"
        private val signKey = "YOUR_SIGN_KEY"
    }
}
