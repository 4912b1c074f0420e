/*
 * Colorizes a photo as a three-stage chain on top of EffectRequestChain: upload the photo, ask the
 * server to colorize it, then download the result to a cache path. Each stage opens a named job on
 * the CombinedProgressScheduler ("uploadPhoto", "requestColorize", "downloadPhoto") and completes
 * it on success. Any failure cancels the whole scheduler. If a result file for the same source,
 * mode and quality already exists, the server request is skipped and the download-finished status
 * is posted at once.
 */
package com.video.master.function.template.repo

import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.function.template.repo.entity.EffectRequestChain
import com.video.master.function.template.repo.entity.Status
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.config.ReportPathProvider
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.bean.ColorizeDataBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

class ColorizePhotoRepo(
    sourcePhotoPath: String,
    compressPhotoPath: String,
    private val colorizeMode: Int,
    private val highQuality: Boolean,
    private val progressScheduler: CombinedProgressScheduler,
) : EffectRequestChain(sourcePhotoPath, compressPhotoPath) {

    /**
     * Activation goes straight to the upload stage.
     */
    override fun handleActivation() = scheduleUpload()

    override fun computeResultPath(): String {
        // The name depends on the source path, colorizeMode and highQuality, so each combination
        // has its own cached result, and the cache check in onPhotoUploaded relies on that.
        val resultName = ImageInfoCache.colorizeFileName(sourcePhotoPath, colorizeMode, highQuality)
        return "${context.externalCacheDir}/$resultName"
    }

    override fun uploadPhotoByOssSdk() {
        // The progress job is opened before the base upload starts, and it is closed in
        // onPhotoUploaded or ended by cancel in onUploadFailed.
        progressScheduler.scheduleConjecture("uploadPhoto", 600)
        super.uploadPhotoByOssSdk()
    }

    override fun createUploader(): ReportPathProvider = ReportPathProviders.colorizePathProvider

    /**
     * A successful download closes the last job; a failed one cancels all progress.
     */
    override fun onDownloadFinished(success: Boolean, url: String?) {
        if (success) progressScheduler.completeJob("downloadPhoto")
        else progressScheduler.cancel()
    }

    override fun onUploadFailed() = progressScheduler.cancel()

    override fun onPhotoUploaded(s3ImageInfo: S3ImageInfo) {
        progressScheduler.completeJob("uploadPhoto")
        // On a cache hit, "requestColorize" is completed without being scheduled, and
        // "downloadPhoto" is neither scheduled nor completed.
        if (FileUtils2.exists(resultPath)) {
            DebugLog.debug("ColorizePhotoRepo", "已有对应效果缓存, 不再请求")
            progressScheduler.completeJob("requestColorize")
            postValue(Status.CODE_STAGE_DOWNLOAD_FINISH)   // processing done
            return
        }
        progressScheduler.scheduleConjecture("requestColorize", 2000)

        ApiClient.instance
            .requestColorize(
                WowApplication.getApplication(),
                s3ImageInfo.toOssUrl(),
                colorizeMode,
                highQuality,
                object : ResultCallback<ColorizeDataBean> {
                    // A server error cancels progress and posts the generic failure code.
                    override fun onFailed(errorMsg: Result.ErrorMsg) {
                        DebugLog.debug("ColorizePhotoRepo", "colorize error.")
                        progressScheduler.cancel()
                        postValue(Status.CODE_FAILED_OTHER_REASON)
                    }

                    override fun onSuccess(
                        result: ColorizeDataBean?,
                    ) {
                        DebugLog.debug("ColorizePhotoRepo", "colorize result:$result")
                        // 获取数据失败
                        if (result?.image?.isNotEmpty() != true) {
                            progressScheduler.cancel()
                            postValue(Status.CODE_FAILED_OTHER_REASON)
                            return
                        }
                        // 获取数据成功，直接下载处理后的照片。
                        progressScheduler.completeJob("requestColorize")
                        progressScheduler.scheduleConjecture("downloadPhoto", 500)
                        // The image value is passed to the base download; onDownloadFinished then
                        // reports the outcome to the scheduler.
                        downloadEffectAsync(result.image)
                    }
                })
    }


}
