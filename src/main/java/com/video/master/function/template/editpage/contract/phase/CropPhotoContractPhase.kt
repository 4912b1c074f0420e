/*
 * Crops a photo to a frame around the face stored in the data model and reports the path of the
 * new file. Argument 0 is the photo path, and an optional argument 1 gives the width-to-height
 * ratio of the frame. The original path is returned unchanged when there is no face rect or the
 * clamped frame is empty. Every outcome reports success true.
 */
package com.video.master.function.template.editpage.contract.phase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import androidx.annotation.Keep
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.BitmapUtils
import com.video.master.utils.parseFloatOrDefault

/**
 * 裁剪照片
 */
@Keep
class CropPhotoContractPhase : TemplatePhaseJob {

    @SuppressLint("CheckResult")
    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        //路径
        val path = arguments[0] as String
        //人脸信息
        val faceRect = dataModel.faceRect ?: run {
            // With no face rect there is nothing to crop, so the input path is passed on unchanged
            // as a success.
            resultCallback(true, listOf(path))
            return
        }
        //比例
        val ratio = if (arguments.size == 2) {
            (arguments[1] as String?).parseFloatOrDefault(1f)
        } else {
            // Used only when no ratio argument is given; 0.793 applies when the template config or
            // its value is null.
            dataModel.templateConfig?.cutFaceMayiyaheiOriginal
                ?: 0.793f
        }

        //照片宽高
        val faceCenterX = faceRect.centerX()
        val faceCenterY = faceRect.centerY()
        // The frame is twice as wide as the face, and its height is that width divided by the
        // ratio. For example, a 100 px face centred at (300,400) with ratio 0.8 gives a width of
        // 200 and a half height of 125, so the rect is (200,275,400,525).
        val cropWidth = faceRect.width().toFloat() * 2
        val halfCropWidth = cropWidth / 2
        val halfCropHeight: Float = cropWidth / ratio / 2
        val cropRect = Rect(
            (faceCenterX - halfCropWidth).toInt(),
            (faceCenterY - halfCropHeight).toInt(),
            (faceCenterX + halfCropWidth).toInt(),
            (faceCenterY + halfCropHeight).toInt()
        )
        //获取图片大小
        val imageBounds = BitmapUtils.getImageBounds(path)
        // Clamps the frame to the image bounds so that cropBitmap is given a region inside the
        // picture when the two overlap.
        cropRect.intersect(imageBounds)
        // A zero width or height means there is no usable area, so the original path is returned.
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            resultCallback(true, listOf(path))
            return
        }

        val bitmap = BitmapUtils.cropBitmap(path, cropRect)
        // The nanoTime suffix gives each crop its own file name in the resource directory.
        val saveFilePath = dataModel.getResourceDir() + "/cropped_" + System.nanoTime() + ".jpg"
        BitmapUtils.saveBitmap(bitmap, saveFilePath)
        resultCallback(true, listOf(saveFilePath))
    }
}
