/*
 * Uploads a local photo through OssUploader and passes the outcome to the workflow's result
 * callback. makeProcess reads a file path and a type string from the arguments. It picks a
 * ReportPathProviders entry for that type. It then starts the upload with a private adapter that
 * turns OssUploader's callbacks into the (Boolean, List) result shape.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import androidx.annotation.Keep
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.utils.aws.S3ImageInfo
import com.video.master.utils.config.ReportPathProviders
import com.video.master.utils.oss.OssUploader
import com.video.master.utils.oss.UploadCallback
import java.io.File

@Keep
class UploadPhotoPhase : TemplatePhaseJob {
    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        // Arguments must hold at least two entries, with Strings at index 0 and 1. Otherwise the
        // index access or cast throws before any upload starts.
        val type = arguments[1] as String
        // Any type other than the three listed, such as "portrait", falls back to the cartoon
        // image provider.
        val pathProvider = when (type) {
            "colorize" -> ReportPathProviders.colorizePathProvider
            "cartoon" -> ReportPathProviders.cartoonImagePathProvider
            "dynamic" -> ReportPathProviders.fakeFaceImagePathProvider
            else -> ReportPathProviders.cartoonImagePathProvider
        }
        val path = arguments[0] as String
        val file = File(path)
        OssUploader.uploadWithCallback(
            file,
            pathProvider,
            UploadPhotoCallbackAdapter(resultCallback)
        )
    }

    private class UploadPhotoCallbackAdapter(private val resultCallback: (Boolean, List<Any?>) -> Unit) :
        UploadCallback {
        /**
         * A failure reports an empty list, so no error detail reaches the caller. A success wraps
         * the S3ImageInfo as the only element.
         */
        override fun onFailure(clientException: ClientException?, serviceException: ServiceException?) {
            resultCallback(false, emptyList())
        }

        override fun onSuccess(data: S3ImageInfo) {
            resultCallback(true, listOf(data))
        }
    }
}
