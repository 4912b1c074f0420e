/*
 * Produces a face-swap video for the template whose id is argument 0. For each photo slot of the
 * template, the user face chosen for that slot is cropped to a square and uploaded, and the upload
 * waits for each file in turn. The resulting URLs and their 1-based slot numbers are then sent to
 * requestFakeFace, and FaceSwapCallback reports the returned URL. Progress counts two units per
 * slot out of slots times two plus one. The last unit is filled only when the request succeeds.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import android.graphics.Rect
import androidx.annotation.Keep
import com.video.master.application.WowApplication
import com.video.master.function.magicvideo.tensorflow.FaceRect
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.BitmapUtils
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.log.DebugLog
import com.video.master.utils.oss.OssUploader
import com.video.master.wowhttp.bean.FakeFaceBean
import com.video.master.wowhttp.okhttp.ApiClient
import com.video.master.wowhttp.okhttp.callback.Result
import com.video.master.wowhttp.okhttp.callback.ResultCallback
import java.io.File

@Keep
class MultiFaceSwapVideoPhase : TemplatePhaseJob {

    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        //模板id
        val templateId = arguments.firstOrNull() as String

        val templateData = dataModel.templateListData?.faceSwapTemplate
        // A missing template or one with no photos fails before any upload.
        val faceSwapTemplate = if (templateData == null || templateData.templatePhoto.isEmpty()) {
            resultCallback(false, listOf("换脸模板为空"))
            return
        } else {
            templateData
        }
        //人脸信息
        val faceInfoData = dataModel.faceSwapSelection
        if (faceInfoData == null || faceInfoData.faceInfo.isEmpty()) {
            resultCallback(false, listOf("人脸信息为空"))
            return
        }

        val facePathList = ArrayList<String>()
        val photoIndexList = ArrayList<Int>()
        //总进度
        val totalProgress = faceSwapTemplate.templatePhoto.size * 2 + 1
        //已上传的张数
        var uploadSize = 0
        //上传图片
        for (idx in 0 until faceSwapTemplate.templatePhoto.size) {
            // faceInfo is read with the same index as templatePhoto, so it needs at least as many
            // entries as there are template photos.
            val faceInfo = faceInfoData.faceInfo[idx]
            // A slot with no chosen face is not uploaded or sent, but its units still count toward
            // progress.
            if (faceInfo == null) {
                uploadSize += 2
                //进度回调
                progressCallback(uploadSize / totalProgress.toFloat())
                continue
            }
            val cropFilePath = cropUserPhoto(faceInfo.faceRect, faceInfo.photoPath, dataModel)
            val result = OssUploader.uploadBlocking(
                File(cropFilePath),
                ReportPathProviders.fakeFaceImagePathProvider
            )
            // One failed upload ends the whole job, and no swap request is made.
            if (result == null) {
                resultCallback(false, listOf("上传失败"))
                return
            }
            // photoIndexList and facePathList grow together, so the slot number at each position
            // matches the URL at the same position.
            photoIndexList.add(idx + 1)
            facePathList.add(result.toOssUrl())
            DebugLog.debug("WorkflowPerformer", "图片$idx - url:${result.toOssUrl()}")

            uploadSize += 2
            //进度回调
            progressCallback(uploadSize / totalProgress.toFloat())
        }

        //请求换脸接口
        ApiClient.instance.requestFakeFace(
            WowApplication.getApplication(),
            "",
            "",
            templateId,
            facePathList,
            photoIndexList,
            FaceSwapCallback(progressCallback, resultCallback)
        )

    }

    class FaceSwapCallback(
        val progressCallback: (Float) -> Unit,
        val resultCallback: (Boolean, List<Any?>) -> Unit
    ): ResultCallback<FakeFaceBean> {

        override fun onFailed(errorMsg: Result.ErrorMsg) {
            // The error details are not passed on; the caller only gets a fixed message.
            resultCallback(false, listOf("请求错误"))
        }

        override fun onSuccess(bean: FakeFaceBean?) {
            //进度回调
            progressCallback(1f)
            val resultUrl = bean?.data?.resultUrl
            // A null bean, null data, or empty URL are all reported as failure.
            if (resultUrl.isNullOrEmpty()) {
                resultCallback(false, listOf("url为空"))
            } else {
                resultCallback(true, listOf(resultUrl))
            }
        }

    }

    /**
     * Scales the stored face rect by the image's pixel width and height, then crops a square twice
     * the face width around its centre. For example, a 150 px face centred at (400,500) gives the
     * rect (250,350,550,650). The crop is clamped to the image, and the original path is returned
     * when the crop is empty.
     */
    private fun cropUserPhoto(
        scaledFaceRect: FaceRect,
        userPicPath: String,
        dataModel: TemplateDataModel
    ): String {
        val imageBounds = BitmapUtils.getImageBounds(userPicPath)
        val faceRect = scaledFaceRect.scale(imageBounds.width(), imageBounds.height())

        //照片宽高
        val faceCenterX = faceRect.centerX
        val faceCenterY = faceRect.centerY
        val cropWidth = faceRect.width * 2
        val halfCropWidth = cropWidth / 2
        val halfCropHeight: Float = cropWidth / 1f / 2
        val cropRect = Rect(
            (faceCenterX - halfCropWidth).toInt(),
            (faceCenterY - halfCropHeight).toInt(),
            (faceCenterX + halfCropWidth).toInt(),
            (faceCenterY + halfCropHeight).toInt()
        )
        //获取图片大小
        cropRect.intersect(imageBounds)
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            return userPicPath
        }

        val bitmap = BitmapUtils.cropBitmap(userPicPath, cropRect)
        val saveFilePath = dataModel.getResourceDir() + "/cropped_" + System.nanoTime() + ".jpg"
        BitmapUtils.saveBitmap(bitmap, saveFilePath)
        return saveFilePath
    }

}
