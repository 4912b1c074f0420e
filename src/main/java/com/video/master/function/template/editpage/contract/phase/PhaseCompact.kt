/*
 * Turns positional argument lists into steps of a template pipeline, most of them remote image or
 * video calls. Each nested class is a TemplatePhaseJob whose makeProcess casts entries of
 * arguments by index, builds a request and hands ApiClient a nested ResultCallback that wraps the
 * caller's resultCallback. That callback turns the response into a success flag and a list, which
 * on success holds one result URL or image value. DeliverPhase alone finishes synchronously,
 * without a network call. No job here reports progress through progressCallback.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context

import androidx.annotation.Keep

import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.parseIntOrDefault
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.bean.CartoonDataBean
import com.video.master.wowhttp.bean.CartoonImageBean
import com.video.master.wowhttp.bean.CartoonImageRequest
import com.video.master.wowhttp.bean.CartoonVideoBean
import com.video.master.wowhttp.bean.CartoonVideoRequest
import com.video.master.wowhttp.bean.ColorizeDataBean
import com.video.master.wowhttp.bean.FakeFaceBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback

/**
 * Description :模板流程中需要的一些类
 */
@Keep
class PhaseCompact {

    /**
     * Forwards its input as its output at once and reports success every time. For arguments [a,
     * null, b] the result is (true, [a, b]), and an empty list gives (true, []).
     */
    @Keep
    class DeliverPhase: TemplatePhaseJob {
        override fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            arguments: List<Any?>,
            progressCallback: (progress: Float) -> Unit,
            resultCallback: (Boolean, List<Any?>) -> Unit
        ) {
            val presentArguments = ArrayList<Any>()
            arguments.forEach {
                // Null arguments are dropped. The order of the remaining items is kept.
                if (it == null) return@forEach
                presentArguments.add(it)
            }
            resultCallback(true, presentArguments)
        }

    }

    /**
     * 卡通图片请求
     */
    @Keep
    class HttpCartoonImageRequest: TemplatePhaseJob {
        /**
         * Expects an S3ImageInfo at index 0 and a style number as a String at index 1. A shorter
         * list or other types throw before any request is made, and the source image is sent as
         * the URL that toOssUrl builds.
         */
        override fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            arguments: List<Any?>,
            progressCallback: (progress: Float) -> Unit,
            resultCallback: (Boolean, List<Any?>) -> Unit
        ) {
            val s3ImageInfo = arguments[0] as S3ImageInfo
            // Kotlin toInt throws NumberFormatException for text such as "" or "2a", so unlike the
            // video step there is no fallback style here.
            val styleIndex = (arguments[1] as String).toInt()
            // The whole-photo flag of the data model becomes 1 when set and 0 otherwise; the video
            // step derives the same value in the same way.
            val cartoonAll = if (dataModel.isCartoonWholePhoto) 1 else 0
            val request = CartoonImageRequest(
                s3ImageInfo.toOssUrl(),
                3,
                null,
                0,
                styleIndex,
                0,
                0,
                0,
                cartoonAll,
                0,2,1
            )
            // The same toOssUrl result is built again here, for logging only.
            DebugLog.debug(
                "WorkflowPerformer",
                "视频图片请求参数:style=$styleIndex, cartoonAll:$cartoonAll, url:${s3ImageInfo.toOssUrl()}"
            )
            ApiClient.instance.requestCartoonImage(
                context, request, CartoonImageCallback(resultCallback)
            )
        }


        /**
         * Maps the image response onto the caller's callback. A failure carries a fixed marker
         * string rather than the error details.
         */
        class CartoonImageCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<CartoonImageBean> {
            override fun onFailed(errorMsg: Result.ErrorMsg) {
                resultCallback(false, listOf("error"))
            }

            /**
             * Only a data object whose isValidResult is true counts as success; a null bean, null
             * data or a false flag all report (false, ["no result"]).
             */
            override fun onSuccess(bean: CartoonImageBean?) {
                val isValidResult = bean?.data?.isValidResult
                if (isValidResult == true) {
                    resultCallback(true, listOf(bean?.data?.resultUrl!!))
                } else {
                    resultCallback(false, listOf("no result"))
                }
            }
        }
    }

    /**
     * 卡通视频请求
     */
    @Keep
    class HttpCartoonVideoRequest: TemplatePhaseJob {
        /**
         * Expects the source URL at index 0, the style at index 1 and an optional joint value at
         * index 2.
         */
        override fun makeProcess(context: Context,
                                 dataModel: TemplateDataModel,
                                 videoConfig: FitSizeCalculator,
                                 arguments: List<Any?>,
                                 progressCallback: (progress: Float) -> Unit,
                                 resultCallback: (Boolean, List<Any?>) -> Unit) {
            val cartoonUrl = arguments[0] as String
            // A style text that parseIntOrDefault cannot read takes 2, the default given here.
            val cartoonIndex = (arguments[1] as String).parseIntOrDefault(2)
            // The style number comes from the second argument.
            val cartoonAll = if (dataModel.isCartoonWholePhoto) 1 else 0
            // The joint value is read only when the list has exactly three entries: ["u", "3",
            // "1"] gives 1, while ["u", "3"] or a four-entry list gives 0.
            val isJoint = if (arguments.size == 3) (arguments[2] as String).parseIntOrDefault(0) else 0
            val videoRequest = CartoonVideoRequest(
                cartoonIndex, cartoonUrl, cartoonAll,isJoint,0
            )
            DebugLog.debug(
                "WorkflowPerformer",
                "视频卡通请求参数:style=$cartoonIndex, cartoonAll:$cartoonAll, isJoint:$isJoint"
            )
            ApiClient.instance.requestCartoonVideo(
                context, videoRequest,
                CartoonVideoCallback(resultCallback)
            )
        }

        /**
         * 视频处理回调
         */
        class CartoonVideoCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<CartoonVideoBean> {
            /**
             * Unlike the image callback, the failure list carries the error text from
             * errorMsg.toString().
             */
            override fun onFailed(errorMsg: Result.ErrorMsg) {
               resultCallback(false, listOf(errorMsg.toString()))
            }

            /**
             * Success requires isValidResult == true; otherwise the step reports (false, ["no
             * result"]).
             */
            override fun onSuccess(bean: CartoonVideoBean?) {
                val isValidResult = bean?.data?.isValidResult
                if (isValidResult == true) {
                    val outUrl = bean.data?.resultUrl
                    resultCallback(true, listOf(outUrl!!))
                } else {
                    resultCallback(false, listOf("no result"))
                }
            }
        }
    }


    /**
     * Requests cartoon data using the key, etag, image size and cloud tag of an S3ImageInfo at
     * index 0, with the template id, gender, ethnicity and child flag taken from indexes 1 to 4.
     */
    @Keep
    class HttpCartoonRequest: TemplatePhaseJob {
        override fun makeProcess(context: Context,
                                 dataModel: TemplateDataModel,
                                 videoConfig: FitSizeCalculator,
                                 arguments: List<Any?>,
                                 progressCallback: (progress: Float) -> Unit,
                                 resultCallback: (Boolean, List<Any?>) -> Unit) {
            val inImageInfo = arguments[0] as S3ImageInfo
            // toInt throws NumberFormatException if the template id text is not a decimal integer.
            val templateId = (arguments[1] as String).toInt()
            val gender = arguments[2] as String
            // Ethnicity and the child flag must already be Int objects; a String in either slot
            // fails the cast.
            val ethnicity = arguments[3] as Int
            val childFlag = arguments[4] as Int
            ApiClient.instance.requestCartoonData(context, inImageInfo.key.toString(),
                inImageInfo.etag.toString(), inImageInfo.image_width,
                inImageInfo.image_height, inImageInfo.clound_tag, templateId, gender, ethnicity, childFlag, false,
                CartoonCallback(resultCallback))
        }

        /**
         * 卡通数据回调
         */
        class CartoonCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<CartoonDataBean> {
            /**
             * The failure list holds the ErrorMsg object itself, not its text.
             */
            override fun onFailed(errorMsg: Result.ErrorMsg) {
                return resultCallback(false, listOf(errorMsg))
            }

            override fun onSuccess(bean: CartoonDataBean?) {
                val imageUrl = bean?.cartoon_report?.cartoon_image_url
                // isNullOrEmpty also smart-casts imageUrl to a non-null String, so the success
                // branch can wrap it directly. A missing report or an empty URL yields (false,
                // []).
                if (imageUrl.isNullOrEmpty()) {
                    return resultCallback(false, emptyList())
                }
                resultCallback(true, listOf(imageUrl))
            }
        }

    }

    /**
     * Swaps a face for video. Index 0 is the source image, either an S3ImageInfo turned into its
     * URL or a plain String, and index 1 is passed as a String to requestFakeFace.
     */
    @Keep
    class HttpFaceSwapVideo : TemplatePhaseJob {
        override fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            arguments: List<Any?>,
            progressCallback: (progress: Float) -> Unit,
            resultCallback: (Boolean, List<Any?>) -> Unit
        ) {
            val srcImg = if (arguments[0] is S3ImageInfo) {
                (arguments[0] as S3ImageInfo).toOssUrl()
            } else {
                arguments[0] as String
            }
            // An empty string and two nulls fill the other request slots.
            ApiClient.instance.requestFakeFace(
                context, srcImg,
                "", arguments[1] as String, null, null, FaceSwapCallback(resultCallback))
        }

        /**
         * 换脸视频回调
         */
        class FaceSwapCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<FakeFaceBean> {
            override fun onSuccess(bean: FakeFaceBean?) {
                // A null or empty result URL is a failure. Its list holds the bean's toString
                // text, or "" when no bean arrived.
                if (bean?.data?.resultUrl.isNullOrEmpty()) {
                    resultCallback(false, listOf("${bean?.toString() ?: ""}"))
                } else {
                    resultCallback(true, listOf(bean?.data?.resultUrl!!))
                }
            }

            /**
             * A failure passes the ErrorMsg object through unchanged.
             */
            override fun onFailed(errorMsg: Result.ErrorMsg) {
                resultCallback(false, listOf(errorMsg))
            }
        }
    }

    /**
     * 图片换脸
     */
    @Keep
    class HttpFakeFacePhase: TemplatePhaseJob {
        /**
         * Swaps a face in a still image. It uses the same argument layout as HttpFaceSwapVideo,
         * but the request goes through requestFakeFaceFromUrl.
         */
        override fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            arguments: List<Any?>,
            progressCallback: (progress: Float) -> Unit,
            resultCallback: (Boolean, List<Any?>) -> Unit
        ) {
            val srcImg = if (arguments[0] is S3ImageInfo) {
                (arguments[0] as S3ImageInfo).toOssUrl()
            } else {
                arguments[0] as String
            }
            ApiClient.instance.requestFakeFaceFromUrl(
                context, srcImg,
                "", arguments[1] as String, FakeFaceCallback(resultCallback)
            )
        }

        /**
         * 图片换脸回调
         */
        class FakeFaceCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<FakeFaceBean> {
            /**
             * Unlike the video callback, every failure here reports an empty list, whether it
             * comes from the server or from an empty result, so callers get no error detail.
             */
            override fun onSuccess(bean: FakeFaceBean?) {
                if (bean?.data?.resultUrl.isNullOrEmpty()) {
                    resultCallback(false, emptyList())
                } else {
                    resultCallback(true, listOf(bean?.data?.resultUrl!!))
                }
            }

            override fun onFailed(errorMsg: Result.ErrorMsg) {
                resultCallback(false, emptyList())
            }

        }
    }

    /**
     * 图片上色
     */
    @Keep
    class HttpColorizePhase: TemplatePhaseJob {
        /**
         * Colorizes an image. Index 0 is an S3ImageInfo or a URL String, index 1 is the style text
         * and index 2 is optional flag text.
         */
        override fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            arguments: List<Any?>,
            progressCallback: (progress: Float) -> Unit,
            resultCallback: (Boolean, List<Any?>) -> Unit
        ) {
            val url = if (arguments[0] is S3ImageInfo) {
                (arguments[0] as S3ImageInfo).toOssUrl()
            } else {
                arguments[0] as String
            }
            // A style text that parseIntOrDefault cannot read takes 1, the default given here.
            val styleId = (arguments[1] as String).parseIntOrDefault(1)
            // A missing third entry or one that is not a String gives false. Kotlin toBoolean is
            // true only for "true" in any letter case, so "TRUE" gives true while "1" or "yes"
            // give false.
            val ifShowClipDeal = (arguments.getOrNull(2) as? String)?.toBoolean() ?: false
            // The request takes the application context from WowApplication, not the context
            // passed to makeProcess.
            ApiClient.instance.requestColorize(WowApplication.getAppContext(),
                url, styleId, ifShowClipDeal, ColorizeCallback(resultCallback))
        }

        /**
         * 上色回调
         */
        class ColorizeCallback(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
            ResultCallback<ColorizeDataBean> {
            /**
             * Success is read from the bean's image field rather than from a result URL; a null or
             * empty value gives (false, []).
             */
            override fun onSuccess(bean: ColorizeDataBean?) {
                if (bean?.image.isNullOrEmpty()) {
                    resultCallback(false, emptyList())
                } else {
                    resultCallback(true, listOf(bean?.image!!))
                }
            }

            /**
             * A server failure also reports an empty list.
             */
            override fun onFailed(errorMsg: Result.ErrorMsg) {
                resultCallback(false, emptyList())
            }
        }

    }
}
