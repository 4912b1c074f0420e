package com.video.master.utils.oss

import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.video.master.application.WowApplication
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.config.ReportPathProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Uploads a user's photo or video to the cloud bucket under the key that the report path provider
 * builds, with an HTTP PUT to the bucket endpoint. The endpoint is a setting: the system property
 * "wow.oss.endpoint", by default a server on this machine.
 */
class OssUploader {

    fun uploadWithCallback(file: File, provider: ReportPathProvider, callback: UploadCallback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            try {
                callback.onSuccess(upload(file, provider))
            } catch (e: ClientException) {
                callback.onFailure(e, null)
            } catch (e: ServiceException) {
                callback.onFailure(null, e)
            }
        }
    }

    companion object {
        @JvmStatic
        val instance = OssUploader()

        @JvmStatic
        var endpoint: String = System.getProperty("wow.oss.endpoint", "http://localhost:8080/")

        private val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        fun uploadWithCallback(file: File, provider: ReportPathProvider, callback: UploadCallback) =
            instance.uploadWithCallback(file, provider, callback)

        /** The same upload with lambdas; progress is reported once the whole file is stored. */
        fun uploadWithLambdas(
            file: File,
            provider: ReportPathProvider,
            onSuccess: (S3ImageInfo) -> Unit,
            onFailure: () -> Unit,
            onProgress: (Float) -> Unit = {},
        ) = instance.uploadWithCallback(file, provider, object : UploadCallback {
            override fun onSuccess(result: S3ImageInfo) {
                onProgress(1f)
                onSuccess(result)
            }

            override fun onFailure(clientException: ClientException?, serviceException: ServiceException?) = onFailure()
        })

        /** Uploads on the calling thread; null when the upload failed. */
        @JvmStatic
        fun uploadBlocking(file: File, provider: ReportPathProvider): S3ImageInfo? = try {
            upload(file, provider)
        } catch (e: Exception) {
            null
        }

        @Throws(ClientException::class, ServiceException::class)
        private fun upload(file: File, provider: ReportPathProvider): S3ImageInfo {
            if (!file.isFile) throw ClientException("no such file: $file", null)
            val key = provider.buildReportPath(WowApplication.getAppContext())
            val type = if (file.name.endsWith(".mp4")) "video/mp4" else "image/jpeg"
            val request = Request.Builder()
                .url(endpoint.trimEnd('/') + "/" + key)
                .put(file.asRequestBody(type.toMediaType()))
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw ServiceException(response.code, response.message)
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(file.path, bounds)
                    return S3ImageInfo(key).apply {
                        etag = response.header("ETag")
                        image_width = bounds.outWidth.coerceAtLeast(0)
                        image_height = bounds.outHeight.coerceAtLeast(0)
                        clound_tag = 1
                    }
                }
            } catch (e: IOException) {
                throw ClientException("upload failed: ${e.message}", e)
            }
        }
    }
}
