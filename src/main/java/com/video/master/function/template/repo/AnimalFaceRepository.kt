/*
 * Turns a user photo into an animal-face video and a still image. fetch either uses the given
 * source URL to make the object key, or uploads the compressed photo, reusing a key already stored
 * in ImageInfoCache under styleKey. requestAnimalFace then asks the server for both results and
 * downloads them into cacheDir. A video already in the cache under the hashed key skips all
 * network work. Progress goes to the shared CombinedProgressScheduler under the jobs
 * uploadUserPhoto, requestAnimalFace and downloadVideo. Every failure path cancels that scheduler
 * and calls onFailed. fetch must run first because it sets the callback that every later step
 * uses.
 */
package com.video.master.function.template.repo

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.video.master.application.WowApplication
import com.video.master.camera.CameraPrefs
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.utils.HashUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.file.isFileExists
import com.video.master.utils.oss.OssUploader
import com.video.master.utils.oss.UploadCallback
import com.video.master.wowhttp.bean.AnimalFaceAttachInfo
import com.video.master.wowhttp.bean.AnimalFaceBean
import com.video.master.wowhttp.bean.AnimalFaceRequest
import com.video.master.wowhttp.download.DownloadTaskListener
import com.video.master.wowhttp.download.model.DownloadModel
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import lib.base.util.thread.TaskRunner
import java.io.File

/**
 * When sourceUrl is given it replaces the upload step entirely. compressPhotoPath is read only
 * when an upload is needed, and sourcePhotoPath only feeds styleKey.
 */
class AnimalFaceRepository(
    private val context: Context,
    private val sourcePhotoPath: String,
    private val compressPhotoPath: String,
    private val sourceUrl: String? = null,
    private val progressScheduler: CombinedProgressScheduler
) {
    /**
     * Calls come from download and network callbacks, so onVideoReady and onImageReady have no
     * fixed order. On a cache hit, onImageReady is skipped when no cached image file exists.
     */
    interface AnimalFaceCallback {
        fun onVideoReady(videoPath: String, animalName: String)
        fun onImageReady(imagePath: String)
        fun onFailed()
    }

    /**
     * Ties the ImageInfoCache entry to one source photo: "/p/a.jpg" gives "/p/a.jpg_style_animal".
     * findCachedVideo rebuilds the same string, so the two formats must stay identical.
     */
    val styleKey: String
        get() = "${sourcePhotoPath}_style_animal"
    /**
     * Assigned only in fetch, and read by every success and failure path; any of those paths
     * running before fetch would throw on this uninitialised property.
     */
    private lateinit var callback: AnimalFaceCallback


    /**
     * 下载图片
     */
    private fun downloadImage(s3Key: String, imageUrl: String) {
        val dirPath: String = cacheDir
        // The image goes straight to its final name, with no temp file. That name is the hashed
        // key plus ".jpg", the same path the cache hit in requestAnimalFace checks.
        val fileName = getImageFileName(s3Key)
        val builder = DownloadTask.Builder(imageUrl, File(dirPath)).apply {
            setFilename(fileName)
        }
        builder.build().enqueue(object : DownloadTaskListener {
            override fun progress(
                task: DownloadTask,
                currentOffset: Long,
                totalLength: Long
            ) {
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
                // Only COMPLETED hands the file to the callback. CANCELED and ERROR fail the whole
                // fetch through notifyFailed, while other causes do nothing here.
                when (cause) {
                    EndCause.COMPLETED -> {
                        callback.onImageReady("$dirPath/$fileName")
                        "动物脸图片downloaded, : time->${System.currentTimeMillis()}"
                    }

                    EndCause.CANCELED -> {
                        notifyFailed()
                    }
                    EndCause.ERROR -> {
                        notifyFailed()
                    }

                    else -> {

                    }
                }
            }


        })
    }

    /**
     * 下载动物脸
     */
    private fun downloadVideo(s3Key: String, videoUrl: String, animalName: String) {
        val dirPath: String = cacheDir
        val fileName = getVideoFileName(s3Key)
        // Saves the name under a key built from s3Key, so a later cache hit can recover it without
        // the server. For example, "img/a.jpg" becomes "img_a_jpg_animal_name". The write happens
        // before the download starts, so the name is kept even if the download fails.
        CameraPrefs.prefs().edit().putString("${s3Key.replace('/', '_').replace('.', '_')}_animal_name", animalName).apply()
        "动物脸开始downloadVideo: $s3Key"
        val builder = DownloadTask.Builder(videoUrl, File(dirPath)).apply {
            // Downloads into a ".tmp" name that is renamed only on completion, so the cache check,
            // which looks for the final ".mp4" path, never picks up a partial file.
            setFilename("$fileName.tmp")
        }
        builder.build().enqueue(object : DownloadTaskListener {
            override fun progress(
                task: DownloadTask,
                currentOffset: Long,
                totalLength: Long
            ) {
                // Reports the downloaded fraction, for example 250 of 1000 bytes gives 0.25.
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
                when (cause) {
                    EndCause.COMPLETED -> {
                        // A failed rename leaves no file at the final path, so it is treated as a
                        // failed fetch rather than reporting a path that does not exist.
                        if (!File("$dirPath/$fileName.tmp").renameTo(File("$dirPath/$fileName"))) {
                            notifyFailed()
                            return
                        }
                        // The job is closed before the callback so progress is finished when the
                        // caller receives the video.
                        progressScheduler.completeJob("downloadVideo")
                        callback.onVideoReady("$dirPath/$fileName",animalName)
                        "动物脸视频downloaded, $animalName: time->${System.currentTimeMillis()}"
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
    private fun requestAnimalFace(s3key: String, sourceUrl: String? = null) {
        // The cache path comes from the same hashed key that downloadVideo names its file with, so
        // a finished earlier download is found here.
        val cachedPath = getAnimalFacePath(s3key)

        // Both remaining jobs are marked complete without running, and the saved animal name is
        // read back with "" as the default.
        if (!cachedPath.isNullOrEmpty() && cachedPath.isFileExists) {
            progressScheduler.completeJob("requestAnimalFace")
            progressScheduler.completeJob("downloadVideo")
            // This key must be built exactly as in downloadVideo, otherwise the stored name is not
            // found and "" is reported.
            val animalName = CameraPrefs.prefs().getString("${s3key.replace('/', '_').replace('.', '_')}_animal_name", "")
            "requestAnimalFace: 动物脸使用缓存${s3key} $animalName"
            callback.onVideoReady(cachedPath, animalName!!)
            // The image is offered only if its own file also exists; a missing image does not stop
            // the cached video from being returned.
            val cachedImagePath = cacheDir + "/" + getImageFileName(s3key)
            if (cachedImagePath.isFileExists) {
                callback.onImageReady(cachedImagePath)
            }
            return
        }

        // The request job gets a conjectured progress because nothing here reports real progress
        // for it; onSuccess closes the job.
        progressScheduler.scheduleConjecture("requestAnimalFace", 8000)

        var animalName = ""
        // Without a source URL, the server address is built from the fixed prefix plus the object
        // key. The video and image requests share the same source and differ only in the result
        // type.
        val request = AnimalFaceRequest(
            0,
            sourceUrl ?: ("http://media-host.example/" + s3key),
            "video"
        )
        // Both requests are sent at once without waiting for each other, and only the video
        // request uses the retry variant.
        ApiClient.instance.requestAnimalFaceRetry(context, request,
            object : ResultCallback<AnimalFaceBean> {
                override fun onSuccess(result: AnimalFaceBean?) {
                    val resultUrl = result?.data?.resultUrl ?: ""
                    "onSuccess: $resultUrl, time->${System.currentTimeMillis()}"
                    // An empty or missing result URL counts as failure, since there is nothing to
                    // download.
                    if (resultUrl.isEmpty()) {
                        notifyFailed()
                        return
                    }
                    progressScheduler.completeJob("requestAnimalFace")
                    // A missing or unparsable attachInfo leaves animalName as "", and the video
                    // download still goes ahead.
                    try {
                        val info = JsonUtils.fromJson(result?.data?.attachInfo, AnimalFaceAttachInfo::class.java)
                        animalName = info.animalName()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    downloadVideo(s3key, resultUrl, animalName)
                }

                override fun onFailed(errorMsg: Result.ErrorMsg) {
                    val errorInfo =
                        "onFailed: " + errorMsg.errorCode + ", " + errorMsg.errorMsg
                    notifyFailed()
                }
            })


        // Runs alongside the video request. A failure of this request calls neither notifyFailed
        // nor the callback, but a failed image download still does.
        val requestImageUrl = AnimalFaceRequest(
            0,
            sourceUrl ?: ("http://media-host.example/" + s3key),
            "image"
        )
        ApiClient.instance.requestAnimalFace(context, requestImageUrl,
            object : ResultCallback<AnimalFaceBean> {
                override fun onSuccess(result: AnimalFaceBean?) {
                    val resultUrl = result?.data?.resultUrl ?: ""
                    "onSuccess: 动物脸图片请求成功: $resultUrl"
                    downloadImage(s3key, resultUrl)
                }

                override fun onFailed(errorMsg: Result.ErrorMsg) {
                }
            })
    }

    /**
     * Cancels the shared scheduler before telling the caller, so progress stops before onFailed is
     * handled.
     */
    private fun notifyFailed() {
        progressScheduler.cancel()
        callback.onFailed()
    }

    /**
     * 上传图片
     */
    private fun uploadUserPhoto() {
        // A key already stored for this styleKey means the photo was uploaded before, so the
        // upload is skipped and its job closed at once.
        val s3Info = ImageInfoCache.getImageInfo(styleKey)
        val s3key = s3Info?.key
        if (s3key != null) {
            progressScheduler.completeJob("uploadUserPhoto")
            requestAnimalFace(s3key)
        } else {

            val prefix = ReportPathProviders.fakeFaceImagePathProvider

            // Upload progress is conjectured, because the uploader callback only reports the end.
            progressScheduler.scheduleConjecture("uploadUserPhoto", 800)
            OssUploader.instance.uploadWithCallback(File(compressPhotoPath),
                prefix,
                object : UploadCallback {
                    override fun onSuccess(result: S3ImageInfo) {
                        // The result is cached before its key is checked, so a later run with the
                        // same photo can reuse it.
                        ImageInfoCache.putImageInfo(styleKey, result)
                        TaskRunner.post {
                            result.key?.apply {
                                progressScheduler.completeJob("uploadUserPhoto")
                                "onSuccess: Image uploaded, time->${System.currentTimeMillis()}"
                                // Passes the uploaded object's own URL, so the server fetch does
                                // not rely on the fallback address built from the key.
                                requestAnimalFace(this,result.toOssUrl())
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
     * Given a sourceUrl, the upload is skipped entirely: its key is derived from the URL and
     * stored under styleKey, so findCachedVideo can locate the result later.
     */
    fun fetch(callback: AnimalFaceCallback) {
        this.callback = callback
        sourceUrl?.apply {
            // The key is a hash of the URL, and the file names hash it again. A video for this
            // source lands at cacheDir/makeS3Key(makeS3Key(sourceUrl)).mp4.
            val objectKey = HashUtils.makeS3Key(sourceUrl)
            ImageInfoCache.putImageInfo(styleKey, S3ImageInfo(objectKey))
            progressScheduler.completeJob("uploadUserPhoto")
            requestAnimalFace(objectKey,sourceUrl)
        }?:run {
            uploadUserPhoto()
        }
        
    }


    companion object AnimalFacePaths {
        /**
         * Recomputed on every read from the application's external cache directory, so all
         * instances and findCachedVideo share one folder.
         */
        val cacheDir: String
            get() = WowApplication.getApplication().externalCacheDir.toString() + "/resource/animalFace"

        fun getAnimalFacePath(s3Key: String): String {
            return "$cacheDir/${getVideoFileName(s3Key)}"
        }

        fun getImageFileName(s3Key: String): String {
            return "${HashUtils.makeS3Key(s3Key)}.jpg"
        }

        fun getVideoFileName(s3Key: String): String {
            return "${HashUtils.makeS3Key(s3Key)}.mp4"
        }

        /**
         * Checks the cache without an instance or network access, and returns a path only when
         * both the ImageInfoCache entry and the video file exist. It returns null for a null photo
         * path, a missing entry, a null key or a missing file.
         */
        fun findCachedVideo(sourcePhotoPath: String?): String? {
            val sPhotoPath = sourcePhotoPath ?: return null
            val styleKey = "${sPhotoPath}_style_animal"
            val s3Info = ImageInfoCache.getImageInfo(styleKey) ?: return null
            val s3key = s3Info.key ?: return null

            val cachedPath = getAnimalFacePath(s3key)
            return if (cachedPath.isNotEmpty() && cachedPath.isFileExists) cachedPath else null
        }
    }
}
