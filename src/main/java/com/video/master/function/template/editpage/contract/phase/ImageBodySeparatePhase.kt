/*
 * Separates the person from the background in the photo whose path is argument 0.
 * HumanBodyRecognizer is run on the file, and BodySeparateListener handles its answer. On success
 * the returned bitmap is saved as a PNG in the model's resource directory. That PNG is then
 * compressed with ImageCompressor at a max size of 600, and the path of the compressed file is
 * reported. A detection failure reports its code as the single result element.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import androidx.annotation.Keep
import com.video.master.application.WowApplication
import com.video.master.function.magicvideo.tensorflow.HumanBodyRecognizer
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.BitmapUtils
import com.video.master.utils.luban.ImageCompressor

/**
 * 抠图
 */
@Keep
class ImageBodySeparatePhase : TemplatePhaseJob {
    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        //用户照片
        val path = arguments.firstOrNull().let {
            if (it is String) {
                it
            } else {
                // A missing or non-String argument ends the job before recognition starts.
                resultCallback(false, emptyList())
                return
            }
        }
        // The listener keeps dataModel so that it can place the saved file in the resource
        // directory.
        val bodyRecognizer = HumanBodyRecognizer(context, BodySeparateListener(resultCallback, dataModel))
        bodyRecognizer.recognizeFromFile(path)
    }

    class BodySeparateListener (val resultCallback: (Boolean, List<Any?>) -> Unit, val dataModel: TemplateDataModel): HumanBodyRecognizer.RecognizeCallback{

        override fun onDetectFailed(code: Int) {
            resultCallback(false, listOf(code))
        }

        override fun onDetectSuccess(masks: Array<Array<FloatArray>>?, points: List<Point>?, bitmap: Bitmap?) {
            // A success call without a bitmap is still reported as failure.
            if(bitmap == null) {
                resultCallback(false, emptyList())
                return
            }

            //保存命名
            val saveFileName = dataModel.getResourceDir()  + "/body_" + System.nanoTime() + ".png";
            BitmapUtils.saveBitmap(bitmap, saveFileName, 99)
            // Compression runs on the saved PNG, not on the bitmap in memory.
            val compressedFiles = ImageCompressor.with(WowApplication.getApplication())
                .setAutoRotate(true)
                .load(saveFileName)
                .setMaxSize(600)
                .launch()
            // Only one file is loaded, so the first result is the compressed copy of that PNG.
            val compressFile = compressedFiles.get(0)
            resultCallback(true, listOf(compressFile.absolutePath))
        }

    }

}
