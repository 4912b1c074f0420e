/*
 * Effect chain that applies one style transfer to an uploaded photo. Once the base class supplies
 * the upload info, onPhotoUploaded turns the key into a URL. If autoStart is set, it sends a
 * render request with the style pair. A returned image URL is downloaded by the base class into a
 * cache file named from the source path and style. Statistics events mark the request's begin,
 * success and failure. The status moves from effect finished to download finished, or to a failure
 * code.
 */
package com.video.master.function.template.repo.entity

import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.function.template.repo.ImageInfoCache
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.aws.S3UrlResolver
import com.video.master.utils.config.ReportPathProvider
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.bean.RenderDataBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

class StyleTransferEffectChain(sourcePhotoPath: String,
                               private val styleInfo: Pair<Boolean, String>,
                               var autoStart: Boolean,
                               private val effectName: String?,
                               compressPhotoPath: String,
                               progressScheduler: CombinedProgressScheduler) : EffectRequestChain(sourcePhotoPath, compressPhotoPath) {

    override fun log(msg: String) {
        DebugLog.debug("EffectRequestChain", "[${styleInfo.second}] - $msg")
    }

    override fun handleActivation() {
        if (autoStart) {
            scheduleUpload()
        }
    }

    /**
     * The same photo and style always map to the same path, so an existing file here is treated as
     * a cached result.
     */
    override fun computeResultPath() =
        "${context.externalCacheDir}/" + ImageInfoCache.styleTransferFileName(sourcePhotoPath, styleInfo)

    override fun createUploader(): ReportPathProvider {
        return ReportPathProviders.cartoonImageAltPathProvider
    }

    override fun onPhotoUploaded(info: S3ImageInfo) {
        // With clound_tag 0 the plain URL is resolved and any exception becomes an empty string;
        // any other tag takes the signed URL.
        val url: String = if (info.clound_tag == 0) {
            try {
                S3UrlResolver.resolveUrl(info.key)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            S3UrlResolver.resolveSignedUrl(info.key)
        }
        // An empty URL reports CODE_FAILED_OTHER_REASON, which isFailed counts as a failure.
        if (url.isEmpty()) {
            postValue(Status.CODE_FAILED_OTHER_REASON)
        } else {
            if (autoStart) {
                requestStyleTransfer(url)
            }
        }
    }

    private fun requestStyleTransfer(url: String) {
        reportServiceBegin()
        log("开始请求马卡龙接口...")
        val startRequestTime = System.currentTimeMillis()
        // The callback thread is not assumed to be main: failures use postValue and success
        // switches with runOnMainThread.
        ApiClient.instance.requestRender(context, url, true, styleInfo.second, styleInfo.first, object : ResultCallback<RenderDataBean> {
            override fun onFailed(errorMsg: Result.ErrorMsg) {
                log("请求马卡龙接口失败, $errorMsg")
                reportServiceFailure()
                postValue(Status.CODE_FACE_STYLE_TRANSFER_FAILED)
            }

            override fun onSuccess(bean: RenderDataBean?) {
                // A null bean or an empty image URL is handled the same as onFailed.
                if (bean?.image.isNullOrEmpty()) {
                    log("请求马卡龙接口失败, 返回url为空:" + bean)
                    reportServiceFailure()
                    postValue(Status.CODE_FACE_STYLE_TRANSFER_FAILED)
                } else {
                    reportServiceSuccess()
                    runOnMainThread {
                        log("马卡龙接口请求成功, 耗时:" + (System.currentTimeMillis() - startRequestTime))
                        // EFFECT_FINISH is set before the download starts, so observers see the
                        // stages in order.
                        value = Status.CODE_STAGE_EFFECT_FINISH
                        downloadEffectAsync(bean?.image!!)
                    }
                }
            }
        })
    }

    private fun reportServiceFailure() {
        // The result event differs from the success event only in its third field, "2" here and
        // "1" there.
        StatisticsTools.uploadEventFields4("t000_funny_service_result", "1", "2", effectName, "")
    }

    private fun reportServiceSuccess() {
        StatisticsTools.uploadEventFields4("t000_funny_service_result", "1", "1", effectName, "")
    }


    private fun reportServiceBegin() {
        StatisticsTools.uploadEventFields4("t000_funny_service_begin", "1", "", effectName, "")
    }
}
