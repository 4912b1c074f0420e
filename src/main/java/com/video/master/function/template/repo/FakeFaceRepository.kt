/*
 * Produces a face-swapped video for one template, chosen by videoCode, from a user photo. fetch
 * uses the given video URL as the source or uploads the compressed photo, reusing a key already
 * stored in ImageInfoCache under styleKey. requestFakeFace then checks the cache folder for a
 * finished video and otherwise asks the server for one and downloads it. Progress goes to the
 * shared CombinedProgressScheduler under uploadUserPhoto, requestFakeFace and downloadVideo, and
 * any failure cancels it before onFailed. fetch must run first because it sets the callback.
 */
package com.video.master.function.template.repo

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.utils.HashUtils
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.file.isFileExists
import com.video.master.utils.oss.OssUploader
import com.video.master.utils.oss.UploadCallback
import com.video.master.wowhttp.bean.FakeFaceBean
import com.video.master.wowhttp.download.DownloadTaskListener
import com.video.master.wowhttp.download.model.DownloadModel
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import lib.base.util.thread.TaskRunner
import java.io.File

/**
 * videoCode is part of both styleKey and the server request, so one photo can hold a separate
 * result for each template. videoUrl, when given, replaces the upload.
 */
class FakeFaceRepository(
    private val context: Context,
    private val sourcePhotoPath: String,
    private val compressPhotoPath: String,
    private val videoCode: String,
    private val videoUrl: String? = null,
    private val progressScheduler: CombinedProgressScheduler
) {
    interface FakeFaceCallback {
        fun onSuccess(videoPath: String)
        fun onFailed()
    }

    /**
     * For example "/p/a.jpg" with videoCode "v1" gives "/p/a.jpg_style_v1". findCachedVideo builds
     * the same string.
     */
    val styleKey: String
        get() = "${sourcePhotoPath}_style_${videoCode}"
    private lateinit var callback: FakeFaceCallback

    /**
     * 下载视频
     */
    private fun downloadVideo(s3Key: String, sourceUrl: String) {
        val dirPath: String = cacheDir
        val fileName = getVideoFileName(s3Key)
        val builder = DownloadTask.Builder(sourceUrl, File(dirPath)).apply {
            // The temp name keeps partial downloads away from the path the cache check looks for;
            // it is renamed only on completion.
            setFilename("$fileName.tmp")
        }
        builder.build().enqueue(object : DownloadTaskListener {
            override fun progress(
                task: DownloadTask,
                currentOffset: Long,
                totalLength: Long
            ) {
                // Reports the downloaded fraction, for example 300 of 1200 bytes gives 0.25.
                progressScheduler.setJobProgress("downloadVideo", (currentOffset / totalLength.toDouble()).toFloat())
            }

            override fun taskStart(
                task: DownloadTask,
                taskSpeed: DownloadModel
            ) {
            }

            override fun blockProgress(
                task: DownloadTask,
                blockIndex: Int,
                contentLength: Long,
                currentTimeMillis: Long
            ) {
            }

            override fun resumeFailed(
                task: DownloadTask,
                cause: ResumeFailedCause
            ) {
            }

            override fun taskEnd(
                task: DownloadTask,
                cause: EndCause,
                realCause: Exception?,
                taskSpeed: DownloadModel
            ) {
                // Only COMPLETED reaches the success callback; every other end cause fails the
                // fetch.
                when (cause) {
                    EndCause.COMPLETED -> {
                        // A failed rename leaves nothing at the final path, so it fails the fetch
                        // rather than handing out a missing file.
                        if (!File("$dirPath/$fileName.tmp").renameTo(File("$dirPath/$fileName"))) {
                            notifyFailed()
                            return
                        }
                        progressScheduler.completeJob("downloadVideo")
                        callback.onSuccess("$dirPath/$fileName")
                        "downloaded: time->${System.currentTimeMillis()}"
                    }

                    EndCause.CANCELED -> {
                        notifyFailed()
                    }
                    EndCause.ERROR -> {
                        notifyFailed()
                    }

                    else -> {
                        notifyFailed()
                    }
                }
            }


        })
    }

    /**
     * 生成（拿到视频链接，下载视频）
     */
    private fun requestFakeFace(s3key: String, sourceUrl: String? = null) {
        // A finished video for this key skips the request entirely, and both remaining jobs are
        // closed at once.
        val cachedPath = FakeFacePaths.getFakeFacePath(s3key)

        if (cachedPath.isNotEmpty() && cachedPath.isFileExists) {
            progressScheduler.completeJob("requestFakeFace")
            progressScheduler.completeJob("downloadVideo")
            callback.onSuccess(cachedPath)
            return
        }

        // The request job gets conjectured progress until onSuccess closes it.
        progressScheduler.scheduleConjecture("requestFakeFace", 8000)
        // Without a source URL, the address is built from the fixed prefix plus the object key,
        // and videoCode picks the template.
        ApiClient.instance.requestFakeFaceFromUrl(context,
            sourceUrl ?: ("http://media-host.example/" + s3key),
            "", videoCode,
            object : ResultCallback<FakeFaceBean> {
                override fun onSuccess(result: FakeFaceBean?) {
                    val resultUrl = result?.data?.resultUrl
                    "onSuccess: $resultUrl, time->${System.currentTimeMillis()}, videoCode -> $videoCode"
                    // An empty or missing result URL counts as failure, since there is nothing to
                    // download.
                    if (result?.data?.resultUrl.isNullOrEmpty()) {
                        notifyFailed()
                        return
                    }
                    progressScheduler.completeJob("requestFakeFace")
                    downloadVideo(s3key, result?.data?.resultUrl ?: "")
                }

                override fun onFailed(errorMsg: Result.ErrorMsg) {
                    val errorInfo =
                        "onFailed: " + errorMsg.errorCode + ", " + errorMsg.errorMsg
                    notifyFailed()
                }
            })
    }

    private fun notifyFailed() {
        progressScheduler.cancel()
        callback.onFailed()
    }

    /**
     * 上传图片
     */
    private fun uploadUserPhoto() {
        // A stored key means this photo was uploaded for this template before, so the upload is
        // skipped.
        val s3Info = ImageInfoCache.getImageInfo(styleKey)
        val s3key = s3Info?.key
        if (s3key != null) {
            progressScheduler.completeJob("uploadUserPhoto")
            requestFakeFace(s3key)
        } else {

            val prefix = ReportPathProviders.fakeFaceImagePathProvider

            progressScheduler.scheduleConjecture("uploadUserPhoto", 800)
            OssUploader.instance.uploadWithCallback(File(compressPhotoPath),
                prefix,
                object : UploadCallback {
                    override fun onSuccess(result: S3ImageInfo) {
                        // The result is cached before its key is checked, so repeated fetches for
                        // the same photo and template reuse it.
                        ImageInfoCache.putImageInfo(styleKey, result)
                        TaskRunner.post {
                            result.key?.apply {
                                progressScheduler.completeJob("uploadUserPhoto")
                                "onSuccess: Image uploaded, time->${System.currentTimeMillis()}"
                                // No URL is passed, so requestFakeFace falls back to the address
                                // built from the uploaded key.
                                requestFakeFace(this)
                            }
                        }
                    }

                    override fun onFailure(
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        notifyFailed()
                    }


                })
        }
    }

    /**
     * With a videoUrl, its hash becomes the key and is stored under styleKey for findCachedVideo,
     * and the upload job is closed without uploading.
     */
    fun fetch(callback: FakeFaceCallback) {
        this.callback = callback
        videoUrl?.apply {
            val objectKey = HashUtils.makeS3Key(videoUrl)
            ImageInfoCache.putImageInfo(styleKey, S3ImageInfo(objectKey))
            progressScheduler.completeJob("uploadUserPhoto")
            requestFakeFace(objectKey,videoUrl)
        }?:run {
            uploadUserPhoto()
        }
        
    }


    /**
     * Uses its own folder, separate from the animal-face cache, so both can use the same hashed
     * file names.
     */
    companion object FakeFacePaths {
        val cacheDir: String
            get() = WowApplication.getApplication().externalCacheDir.toString() + "/resource/fakeface"

        fun getFakeFacePath(s3Key: String): String {
            return "$cacheDir/${getVideoFileName(s3Key)}"
        }

        fun getVideoFileName(s3Key: String): String {
            return "${HashUtils.makeS3Key(s3Key)}.mp4"
        }

        /**
         * Returns the cached video path only when both the ImageInfoCache entry and the file
         * exist, and null otherwise; it never touches the network.
         */
        fun findCachedVideo(sourcePhotoPath: String?,videoCode: String): String? {
            val sPhotoPath = sourcePhotoPath ?: return null
        val styleKey = "${sPhotoPath}_style_${videoCode}"
            val s3Info = ImageInfoCache.getImageInfo(styleKey) ?: return null
            val s3key = s3Info.key ?: return null

            val cachedPath = getFakeFacePath(s3key)
            return if (cachedPath.isNotEmpty() && cachedPath.isFileExists) cachedPath else null
        }
    }
}
