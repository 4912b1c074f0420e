/*
 * Estimates gender, age and a beauty score for the photo whose path is argument 0. The path is
 * handed to GenderAgeEstimator, and FaceDetectListener turns its answer into a result. A missing
 * or non-String argument fails at once with an empty list.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import androidx.annotation.Keep
import com.video.master.function.magicvideo.tensorflow.GenderAgeEstimator
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator

/**
 * 人像识别：年龄识别，性别识别
 */
@Keep
class FacePropertyDetectPhase : TemplatePhaseJob {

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
                resultCallback(false, emptyList())
                return
            }
        }

        // launch starts the estimation, and the outcome arrives later through
        // FaceDetectListener.onResult.
        val faceDetectProcess = GenderAgeEstimator(callback = FaceDetectListener(resultCallback), filePath = path)
        faceDetectProcess.launch()
    }

    //检测结果监听器
    class FaceDetectListener(val resultCallback: (Boolean, List<Any?>) -> Unit) :
        GenderAgeEstimator.ResultCallback {
        override fun onResult(gender: String?, age: Int, beauty: Int) {
            // Only an empty gender string counts as failure; a null gender is not equal to "" and
            // reaches the success branch.
            if ("" == gender) {
                resultCallback(false, emptyList())
            } else {
                // On success the list holds gender, age and beauty in that order.
                resultCallback(true, listOf(gender, age, beauty))
            }
        }

    }
}
