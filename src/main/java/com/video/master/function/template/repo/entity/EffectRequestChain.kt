/*
 * Base class for one effect request on a photo, publishing Status values as it moves from upload
 * to effect download. scheduleUpload switches to the main thread, then either reuses an
 * S3ImageInfo cached under sourcePhotoPath or uploads the file at compressPhotoPath. It then hands
 * the info to the subclass's onPhotoUploaded. The subclass later calls downloadEffectAsync with an
 * effect URL, which copies the fetched image to resultPath on a pool thread. photoInfo and
 * fromCache record how the upload stage was satisfied.
 */
package com.video.master.function.template.repo.entity

import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import androidx.annotation.CallSuper
import androidx.annotation.UiThread
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.bumptech.glide.Glide
import com.video.master.application.ThreadUtils
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.arch.ActiveLiveData
import com.video.master.function.template.repo.ImageInfoCache
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.config.ReportPathProvider
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.utils.oss.OssUploader
import com.video.master.utils.oss.UploadCallback
import java.io.File

abstract class EffectRequestChain(val sourcePhotoPath: String, val compressPhotoPath: String) : ActiveLiveData<Status>() {
    private val contextLazy = lazy { WowApplication.getApplication() }
    /**
     * Lazy because computeResultPath reads subclass fields, which are not yet set while this base
     * constructor runs; the path is computed once on first use.
     */
    private val resultPathLazy = lazy { computeResultPath() }

    /**
     * Set by the cache hit or by a successful upload, and may also be assigned from outside before
     * onPhotoUploaded is called.
     */
    var photoInfo: S3ImageInfo? = null

    /**
     * Becomes true only on the cache path and is never reset.
     */
    var fromCache = false
        private set

    val context: Context
        get() = contextLazy.value

    val resultPath: String
        get() = resultPathLazy.value

    fun scheduleUpload() = runOnMainThread {
        checkCacheOrUpload()
    }

    abstract fun onPhotoUploaded(info: S3ImageInfo)

    open fun onDownloadFinished(success: Boolean, url: String?) {

    }

    open fun onUploadFailed() {

    }

    open fun log(msg: String) {
        DebugLog.debug("EffectRequestChain", msg)
    }

    /**
     * Runs the block inline when already on the main looper, so callers cannot rely on it being
     * deferred.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            block()
        } else {
            ThreadUtils.runOnMain(Runnable(block))
        }
    }

    abstract fun computeResultPath(): String
    abstract fun createUploader(): ReportPathProvider

    @UiThread
    private fun checkCacheOrUpload() {
        // The cache is keyed by the source path, not the compressed file, so any chain for the
        // same source skips the upload.
        val cacheInfo = ImageInfoCache.getImageInfo(sourcePhotoPath)
        if (cacheInfo != null) {
            fromCache = true
            photoInfo = cacheInfo
            log("上传图片Key存在缓存, 不再上传")
            // Status is set before onPhotoUploaded so observers see UPLOAD_FINISH ahead of any
            // status the subclass emits.
            value = Status.CODE_STAGE_UPLOAD_FINISH
            onPhotoUploaded(cacheInfo)
        } else {
            uploadPhotoByOssSdk()
        }
    }

    @CallSuper
    open fun uploadPhotoByOssSdk() {
        log("开始上传图片至阿里云...")
        val uploader = createUploader()
        OssUploader.uploadWithCallback(File(compressPhotoPath), uploader, object : UploadCallback {
            override fun onFailure(clientEx: ClientException?, serverEx: ServiceException?) {
                onUploadFailed()
                log("上传阿里云失败, clientEx:$clientEx, serverEx:$serverEx")
                // postValue because this callback is not known to run on the main thread.
                postValue(Status.CODE_IMAGE_UPLOAD_FAILED)
            }

            override fun onSuccess(result: S3ImageInfo) {
                photoInfo = result
                log("图片上传至阿里云成功, key=${photoInfo?.key}")
                // Caching before the status change lets later chains on the same source take the
                // cache path.
                ImageInfoCache.putImageInfo(sourcePhotoPath, photoInfo)
                // Sets the status and calls onPhotoUploaded on the main thread, matching the cache
                // path.
                runOnMainThread {
                    value = Status.CODE_STAGE_UPLOAD_FINISH
                    onPhotoUploaded(result)
                }
            }
        })
    }

    /**
     * Runs on the shared pool because the Glide submit().get() call below blocks until the file is
     * ready.
     */
    fun downloadEffectAsync(url: String) = AsyncTask.THREAD_POOL_EXECUTOR.execute {
        downloadEffectImage(url)
    }

    private fun downloadEffectImage(url: String) {
        try {
            log("开始下载效果图:$url")
            val image = Glide.with(context).download(url).submit().get()
            FileUtils2.copyFile(image.path, resultPath)
            log("效果图片下载成功, 保存路径:$resultPath")
            postValue(Status.CODE_STAGE_DOWNLOAD_FINISH)
            onDownloadFinished(true, url)
        } catch (e: Exception) {
            log("效果图片下载失败:$e")
            postValue(Status.CODE_IMAGE_DOWNLOAD_FAILED)
            onDownloadFinished(false, null)
        }
    }
}
