/*
 * Decides whether a photo is black and white. It decodes the photo with a requested size of 128 by
 * 128 and scans every pixel. If any pixel has two colour channels that differ by more than 50, the
 * photo is colour. The callback always reports success; its single Boolean is true for greyscale
 * and false for colour.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.BitmapUtils
import kotlin.math.abs

/**
 * 检测是否时黑白图片
 */
@Keep
class GreyPhotoDetectPhase : TemplatePhaseJob {

    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        //源图片路径
        val srcImagePath = arguments[0] as String
        //颜色判断阈值
        val threshold = 50
        val bmp = BitmapUtils.decodeSampledBitmap(srcImagePath, 128, 128)

        //像素
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)

        for (h in 0 until bmp.height) {
            for (w in 0 until bmp.width) {
                // Pixels are stored row by row, so the index is column plus row times width.
                val pixel = pixels[w + h * bmp.width]
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                // For example, r=200, g=140, b=140 gives |r-g| = 60, which is over 50, so the
                // photo is colour and the scan stops at this first coloured pixel.
                if ((abs(r - g) > threshold) || (abs(r - b) > threshold) || (abs(g - b) > threshold)) {
                    resultCallback(true, listOf(false))
                    return
                }
            }
        }

        // Reached only when no pixel exceeded the threshold.
        resultCallback(true, listOf(true))
    }
}
