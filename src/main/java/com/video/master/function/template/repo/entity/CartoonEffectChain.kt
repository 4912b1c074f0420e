/*
 * Runs one cartoon-template effect request: upload the compressed photo, estimate face attributes
 * on the device, ask the server for a cartoon image, then download it. EffectRequestChain calls
 * the hooks in this class (activation, upload done, upload failed, download finished); they move
 * the chain on and report each stage to the shared CombinedProgressScheduler under the job names
 * "uploadPhoto", "requestCartoon" and "downloadPhoto". Every failure cancels the scheduler, and
 * most failures also post a status code for observers. A statistics event records the start and
 * the outcome of the server call, tagged with statKey.
 */
package com.video.master.function.template.repo.entity

import android.graphics.RectF
import com.video.master.function.magicvideo.tensorflow.GenderAgeEstimator
import com.video.master.function.template.editpage.contract.process.CombinedProgressScheduler
import com.video.master.function.template.repo.ImageInfoCache
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.config.ReportPathProvider
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.bean.CartoonDataBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

/**
 * 人卡模板效果请求链
 */
class CartoonEffectChain(sourcePhotoPath: String,
    val cartoonId: Int,
    var faceDetect: Boolean,
    val faceRect: RectF?,
    private val statKey: String?,
    compressPhotoPath: String,
    val progressScheduler: CombinedProgressScheduler) : EffectRequestChain(sourcePhotoPath,
        compressPhotoPath) {

    /**
     * When faceDetect is false, activation starts nothing in this class.
     */
    override fun handleActivation() {
        if (faceDetect) {
            scheduleUpload()
        }
    }

    /**
     * This uses the same-day hashed name from ImageInfoCache, so a second run for the same photo
     * and cartoonId on the same day gives the same path.
     */
    override fun computeResultPath(): String {
        val imageFileName = ImageInfoCache.cartoonFileName(sourcePhotoPath, cartoonId)
        return "${context.externalCacheDir}/$imageFileName"
    }

    override fun createUploader(): ReportPathProvider = ReportPathProviders.cartoonImagePathProvider

    /**
     * Face attributes are estimated only after the upload reports success, because the later API
     * call sends the upload's key, etag and size.
     */
    override fun onPhotoUploaded(imageInfo: S3ImageInfo) {
        progressScheduler.setJobProgress("uploadPhoto", 1f)
        if (faceDetect) {
            detectUserFaceProperty()
        }
    }

    /**
     * A failed download cancels the whole combined progress and does not post a status here.
     */
    override fun onDownloadFinished(success: Boolean, path: String?) {
        if (success) {
            progressScheduler.setJobProgress("downloadPhoto", 1f)
        } else {
            progressScheduler.cancel()
        }
    }

    override fun onUploadFailed() {
        progressScheduler.cancel()
    }

    private fun detectUserFaceProperty() {
        log("开始检测人脸属性...")
        // A null or empty gender counts as failure and is posted straight from the callback.
        // Success switches to the main thread before setValue and the server request.
        val estimator = GenderAgeEstimator(callback = object : GenderAgeEstimator.ResultCallback {
            override fun onResult(gender: String?, age: Int, yongZhuang: Int) {
                if (gender.isNullOrEmpty()) {
                    log("人脸属性检测失败...")
                    progressScheduler.cancel()
                    postValue(Status.CODE_FACE_DETECT_FAILED_LOCAL)
                } else {
                    runOnMainThread {
                        log("人脸属性检测完成:性别=$gender, 种族=$age, 儿童=$yongZhuang")
                        setValue(Status.CODE_STAGE_DETECT_FINISH)
                        requestCartoonEffect(cartoonId, gender, age, yongZhuang)
                    }
                }
            }
        }, filePath = compressPhotoPath)

        // The estimator works on faceRect when one is given; a null rect is passed as is.
        estimator.region = faceRect
        estimator.launch()
    }

    private fun requestCartoonEffect(templateId: Int,
        gender: String?,
        age: Int,
        yongZhuang: Int) {

        sendBeginStat()
        log("开始请求人脸卡通模板接口...")

        // This starts the "requestCartoon" job with 2000 as its estimate. It ends with
        // setJobProgress at 1 on success, or with cancel on any failure.
        progressScheduler.scheduleConjecture("requestCartoon", 2000)
        // If photoInfo is null, the key and etag become the text "null", and the width, height and
        // tag fall back to 0.
        ApiClient.instance.requestCartoonData(context,
                photoInfo?.key.toString(),
                photoInfo?.etag.toString(),
                photoInfo?.image_width ?: 0,
                photoInfo?.image_height ?: 0,
                photoInfo?.clound_tag ?: 0,
                templateId,
                gender.orEmpty(),
                age,
                yongZhuang,
                false,
                object : ResultCallback<CartoonDataBean> {
                    override fun onFailed(errorMsg: Result.ErrorMsg) {
                        sendFailureStat()
                        log("请求人脸卡通模板接口失败, $errorMsg")
                        postValue(Status.CODE_FACE_CARTOON_FAILED)
                        progressScheduler.cancel()
                    }

                    override fun onSuccess(data: CartoonDataBean?) {
                        // Success needs a non-null body, a status_code of "SUCCESS" and a
                        // non-empty cartoon_image_url; anything else ends the chain.
                        val code = data?.status_result?.status_code
                        if (data != null && code == "SUCCESS") {
                            if (data.cartoon_report?.cartoon_image_url.isNullOrEmpty()) {
                                log("请求人脸卡通模板接口失败, 返回url为空")
                                sendFailureStat()
                                postValue(Status.CODE_FACE_CARTOON_FAILED)
                                progressScheduler.cancel()
                            } else {
                                runOnMainThread {
                                    val url = data.cartoon_report?.cartoon_image_url
                                    log("人脸卡通模板接口请求成功, url:$url")
                                    sendSuccessStat()

                                    progressScheduler.setJobProgress("requestCartoon", 1f)
                                    progressScheduler.scheduleConjecture("downloadPhoto", 500)
                                    // The URL cannot be null here because of the isNullOrEmpty
                                    // check above. The download result comes back through
                                    // onDownloadFinished.
                                    downloadEffectAsync(url!!)
                                }
                            }
                        } else {
                            log("请求人脸卡通模板接口失败, code:$code")
                            sendFailureStat()
                            // Only these two server codes are reported as a face-detection
                            // failure; every other code maps to the general cartoon failure.
                            if (code == "FACE_NOT_FOUND" || code == "MORE_THAN_ONE_FACE") {
                                postValue(Status.CODE_FACE_DETECT_FAILED_SERVER)
                            } else {
                                postValue(Status.CODE_FACE_CARTOON_FAILED)
                            }
                            progressScheduler.cancel()
                        }
                    }
                })
    }

    override fun log(message: String) {
        // Every message is prefixed with cartoonId, so parallel chains can be told apart in one
        // log tag.
        DebugLog.debug("EffectRequestChain", "[$cartoonId] - $message")
    }

    /**
     * All three stat helpers send the same fields and differ only in the event name and the third
     * value: "2" on failure, "1" on success, empty on begin.
     */
    private fun sendFailureStat() {
        StatisticsTools.uploadEventFields4("t000_funny_service_result",
                "2",
                "2",
                statKey,
                "")
    }

    private fun sendSuccessStat() {
        StatisticsTools.uploadEventFields4("t000_funny_service_result",
                "2",
                "1",
                statKey,
                "")
    }

    private fun sendBeginStat() {
        StatisticsTools.uploadEventFields4("t000_funny_service_begin",
                "2",
                "",
                statKey,
                "")
    }

    override fun uploadPhotoByOssSdk() {
        // This starts the "uploadPhoto" estimate before the base upload, so it is already running
        // when onPhotoUploaded sets it to 1.
        progressScheduler.scheduleConjecture("uploadPhoto", 600)
        super.uploadPhotoByOssSdk()
    }
}
