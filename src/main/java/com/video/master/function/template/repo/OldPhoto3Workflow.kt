/*
 * Turns a photo into a video effect. Once the base chain reports the upload, a downsampled copy is
 * checked on a background thread for being greyscale. Grey photos go through a colorize request
 * and download, or reuse a cached result, while colour photos skip straight to the effect step.
 * Both paths end in requestVideoEffect, and startDecode then turns the returned video into frame
 * files. Progress is reported to the shared scheduler under named jobs. The colour path completes
 * the two colorize jobs itself so the combined progress can still reach the end, and the finished
 * flag lets only the first of the failed or finished statuses be posted.
 */
package com.video.master.function.template.repo

import android.graphics.Color
import android.os.AsyncTask
import androidx.annotation.MainThread
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.function.template.frame.FrameBatchExtractor
import com.video.master.function.template.repo.entity.EffectRequestChain
import com.video.master.function.template.repo.entity.Status
import com.video.master.utils.HashUtils
import com.video.master.utils.BitmapUtils
import com.video.master.utils.SpUtils
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.config.ReportPathProvider
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.bean.ColorizeDataBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

private const val TAG = "OldPhoto3Workflow"

/**
 * 老式 3：先判断是否为黑白照并对黑白照上色，然后请求视频效果并解码序列帧
 */
class OldPhoto3Workflow(
    sourcePhotoPath: String,
    compressPhotoPath: String,
    private val videoCode: String,
    resourceFolder: String,
    private val progressScheduler: CombinedProgressScheduler,
    private val frameFileManager: TemplateDataModel.VideoFrameManager
) : EffectRequestChain(sourcePhotoPath, compressPhotoPath) {

    var greyPhoto = false
    /**
     * Holds resultPath for grey photos and compressPhotoPath for colour photos; it is handed to
     * FakeFaceRepository as its output location.
     */
    var outputPath = ""
    var effectVideoPath = ""
    /**
     * Stays null until startDecode runs, and is set back to null if frame extraction fails, even
     * though the finish status is still posted in that case.
     */
    var decodedFrame: FrameBatchExtractor.ExtractJob? = null
    /**
     * Shared by failWorkflow and postFinish so that at most one terminal status reaches observers.
     */
    private val finished = AtomicBoolean(false)

    override fun handleActivation() {
        scheduleUpload()
    }

    override fun computeResultPath(): String {
        // The hash covers the source path, a constant, today's yyyyMMdd date and a style suffix,
        // so a colorized file is reused only on the same calendar day; the next day the same photo
        // maps to a new name.
        return context.externalCacheDir.toString() + "/" + HashUtils.hash(
            sourcePhotoPath + "129" + SimpleDateFormat(
                "yyyyMMdd",
                Locale.ENGLISH
            ).format(Calendar.getInstance().time) + "old_style_3"
        ) + ".jpg"
    }

    override fun createUploader(): ReportPathProvider {
        return ReportPathProviders.colorizePathProvider
    }

    override fun onDownloadFinished(success: Boolean, resultPath: String?) {
        if (success) {
            DebugLog.debug(TAG, "上色图片下载成功...")
            progressScheduler.completeJob("downloadColorize")
            // The downloaded path goes in as resultPath, which requestVideoEffect prefers over any
            // uploaded-image URL.
            requestVideoEffect(null, resultPath)
        } else {
            DebugLog.debug(TAG, "上色图片下载失败...")
            failWorkflow()
        }
    }

    override fun onUploadFailed() {
        // Only stops progress; no status is posted and finished is left unchanged.
        progressScheduler.cancel()
    }

    override fun onPhotoUploaded(s3ImageInfo: S3ImageInfo) {
        progressScheduler.completeJob("uploadOriginal")
        detectGreyAsync { isGrey ->
            greyPhoto = isGrey
            DebugLog.debug(TAG, "图片是否为黑白照:$isGrey")
            if (greyPhoto) {
                outputPath = resultPath
                if (FileUtils2.exists(resultPath)) {
                    DebugLog.debug(TAG, "图片上色使用缓存...")
                    // This local shadows the property: it reads the colorize image value stored
                    // under the cache path by requestColorize, and may be null if nothing was
                    // stored.
                    val resultPath = SpUtils.getString(resultPath, null)
                    // No network work happens on the cached branch, so both colorize jobs are
                    // marked complete at once.
                    progressScheduler.completeJob("requestColorize")
                    progressScheduler.completeJob("downloadColorize")
                    requestVideoEffect(null, resultPath)
                } else {
                    requestColorize(s3ImageInfo)
                }
            } else {
                outputPath = compressPhotoPath
                progressScheduler.completeJob("requestColorize")
                progressScheduler.completeJob("downloadColorize")
                requestVideoEffect(s3ImageInfo, null)
            }
        }
    }

    override fun uploadPhotoByOssSdk() {
        progressScheduler.scheduleConjecture("uploadOriginal", 800)
        super.uploadPhotoByOssSdk()
    }

    /**
     * 异步检测图片的颜色：如果是黑白照输出true，彩照输出false
     */
    private fun detectGreyAsync(@MainThread resultCallback: (isGrey: Boolean) -> Unit) {
        // Bitmap decoding and the pixel scan run on the pool, and detectGreyColor posts the answer
        // back through runOnMainThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute { detectGreyColor(resultCallback) }
    }

    private fun detectGreyColor(resultCallback: (isGrey: Boolean) -> Unit) {
        // 取缩小后图片每个像素的颜色，如果rgb值都相近，就认为是黑白图片
        val bitmap = BitmapUtils.decodeSampledBitmap(compressPhotoPath, 128, 128)
        // Pixels are read row-major, so the pixel at (x, y) sits at index x + y * width.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val pixel = pixels[x + y * bitmap.width]
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                // A pixel counts as colour when any two channels differ by more than 50. For
                // example, (120, 100, 60) has |r-b| = 60, so the scan stops as colour, while (100,
                // 120, 140) differs by at most 40 and passes.
                if (abs(r - g) > 50 || abs(r - b) > 50 || abs(g - b) > 50) {
                    runOnMainThread { resultCallback.invoke(false) } // 如果其中的一点不满足rgb值相近，那么就认为是彩照
                    return
                }
            }
        }
        // Reached only when every sampled pixel passed the channel check, so the photo is treated
        // as black and white.
        runOnMainThread { resultCallback.invoke(true) }
    }

    private fun requestColorize(s3ImageInfo: S3ImageInfo) {
        DebugLog.debug(TAG, "开始请求图片上色...")
        progressScheduler.scheduleConjecture("requestColorize", 3000)
        val context = WowApplication.getAppContext()
        ApiClient.instance.requestColorize(context, s3ImageInfo.toOssUrl(), 1,
            true,
            object : ResultCallback<ColorizeDataBean> {
                override fun onFailed(errorMsg: Result.ErrorMsg) {
                    DebugLog.debug(TAG, "图片上色接口请求失败.:$errorMsg")
                    failWorkflow()
                }

                override fun onSuccess(colorizeDataBean: ColorizeDataBean?) {
                    DebugLog.debug(TAG, "图片上色接口请求成功-> " + colorizeDataBean?.image)
                    // A null or empty image field is treated like a failed request.
                    if (!colorizeDataBean?.image.isNullOrEmpty()) {
                        // Stores the image under the cache file path so the cached branch of
                        // onPhotoUploaded can reuse it later.
                        SpUtils.putString(resultPath, colorizeDataBean?.image)
                        progressScheduler.completeJob("requestColorize")
                        progressScheduler.scheduleConjecture("downloadColorize", 600)
                        // The base chain reports the download outcome back through
                        // onDownloadFinished.
                        downloadEffectAsync(colorizeDataBean!!.image)
                    } else {
                        failWorkflow()
                    }
                }
            })
    }

    /**
     * The effect source is resultPath when given, otherwise the uploaded photo's OSS URL; the grey
     * path passes the former and the colour path passes the latter.
     */
    private fun requestVideoEffect(s3ImageInfo: S3ImageInfo?, resultPath: String?) {
        DebugLog.debug(TAG, "开始请求视频效果...")
        val request = FakeFaceRepository(
            context, sourcePhotoPath, outputPath, videoCode,
            resultPath ?: s3ImageInfo?.toOssUrl(), progressScheduler
        )
        request.fetch(object : FakeFaceRepository.FakeFaceCallback {
            override fun onFailed() {
                DebugLog.debug(TAG, "视频效果下载失败...")
                failWorkflow()
            }

            override fun onSuccess(path: String) {
                effectVideoPath = path
                DebugLog.debug(TAG, "视频效果下载完成:$path")
                startDecode(path)
            }
        })
    }

    private fun startDecode(videoEffect: String) {
        // Old frame folders are trimmed before a new folder is chosen for this video.
        frameFileManager.trimCache()
        decodedFrame = FrameBatchExtractor.ExtractJob().also {
            it.sourcePath = videoEffect
            it.file = frameFileManager.getFrameDir(videoEffect)
        }
        // 如果缓存了序列帧
        if (decodedFrame?.file?.exists() == true) {
            DebugLog.debug(TAG, "视频解码序列帧已有缓存:${decodedFrame?.file}")
            // Frames already on disk only need prepareSource; decodeFrames is completed without
            // extracting anything.
            decodedFrame?.prepareSource()
            progressScheduler.completeJob("decodeFrames")
            postFinish() // 成功解码
            return
        }
        FrameBatchExtractor(listOf(decodedFrame)).apply {
            start(object : FrameBatchExtractor.ExtractCallback {
                override fun onProgress(progress: Int) {
                    // Extractor progress runs from 0 to 100 and is scaled for the scheduler, so 45
                    // becomes 0.45.
                    progressScheduler.setJobProgress("decodeFrames", progress / 100f)
                }

                // A decode error still ends with the finish status, not the failure status,
                // leaving decodedFrame null for consumers to check.
                override fun onError(error: Throwable) {
                    progressScheduler.completeJob("decodeFrames")
                    decodedFrame = null
                    postFinish()
                }

                override fun onSuccess(output: List<FrameBatchExtractor.ExtractJob>) {
                    DebugLog.debug(TAG, "视频解码序列帧完成:${decodedFrame?.file}")
                    progressScheduler.completeJob("decodeFrames")
                    postFinish()
                }
            })
        }
    }

    private fun failWorkflow() {
        // The first call of failWorkflow or postFinish flips the flag, and every later call from
        // either does nothing.
        if (finished.compareAndSet(false, true)) {
            progressScheduler.cancel()
            postValue(Status.CODE_FAILED_OTHER_REASON)
        }
    }

    private fun postFinish() {
        if (finished.compareAndSet(false, true)) {
            DebugLog.debug(TAG, "动态视频获取成功 -> signal outer")
            postValue(Status.CODE_STAGE_ALL_FINISH)
        }
    }
}
