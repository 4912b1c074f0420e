/*
 * Uploads a local video file to the cartoon video path through OssUploader. It forwards upload
 * progress and the final outcome to the workflow callbacks.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import androidx.annotation.Keep
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.aws.toOssUrl
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.oss.OssUploader
import java.io.File

@Keep
class UploadVideoPhase : TemplatePhaseJob {
    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        // Index 0 must be a String path, or the cast throws before the upload starts.
        val path = arguments[0] as String
        val file = File(path)
        OssUploader.uploadWithLambdas(
            file,
            ReportPathProviders.cartoonVideoPathProvider,
            onSuccess = { imageInfo -> resultCallback(true, listOf(imageInfo.toOssUrl())) },
            onFailure = { resultCallback(false, listOf("上传失败")) },
            onProgress = { progress -> progressCallback(progress) },
        )
    }
}
