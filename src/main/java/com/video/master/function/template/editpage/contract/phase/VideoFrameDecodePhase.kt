/*
 * Runs a single-job FrameBatchExtractor that decodes frames from a source video into a directory.
 * makeProcess works out the output directory and start offset from the arguments and fills one
 * ExtractJob. It then starts the extractor with an adapter that holds that same job, so the job's
 * data can be read back on success.
 */
package com.video.master.function.template.editpage.contract.phase

import android.content.Context
import androidx.annotation.Keep
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.process.TemplatePhaseJob
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.frame.FrameBatchExtractor
import com.video.master.utils.parseIntOrDefault
import java.io.File

/**
 * 视频抽帧子任务步骤
 */
@Keep
class VideoFrameDecodePhase : TemplatePhaseJob {
    override fun makeProcess(
        context: Context,
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        arguments: List<Any?>,
        progressCallback: (Float) -> Unit,
        resultCallback: (Boolean, List<Any?>) -> Unit
    ) {
        val sourcePath = arguments[0] as String
        // Index 1 must exist but may be null. A null, empty or "auto" value resolves to the frame
        // manager's directory for this source.
        var outputPath = arguments[1] as String?
        val startMs =
            if (arguments.size > 2) (arguments[2] as String).parseIntOrDefault(0).toLong() else 0L
        if (outputPath.isNullOrEmpty() || outputPath == "auto") {
            outputPath = dataModel.frameManager.getFrameDir(sourcePath).absolutePath
        }
        val extractJob = FrameBatchExtractor.ExtractJob()
        extractJob.sourcePath = sourcePath
        extractJob.file = File(outputPath!!)
        extractJob.startMs = startMs
        FrameBatchExtractor(listOf(extractJob))
            .start(FrameDecodeCallbackAdapter(resultCallback, extractJob, progressCallback))
    }

    private class FrameDecodeCallbackAdapter(
        private val resultCallback: (Boolean, List<Any?>) -> Unit,
        private val extractJob: FrameBatchExtractor.ExtractJob,
        private val progressCallback: (Float) -> Unit
    ) : FrameBatchExtractor.ExtractCallback {
        override fun onProgress(progress: Int) {
            // The integer percent is scaled to a fraction, so 45 becomes 0.45.
            progressCallback(progress / 100f)
        }

        override fun onError(error: Throwable) {
            resultCallback(false, listOf(error))
        }

        override fun onSuccess(output: List<FrameBatchExtractor.ExtractJob>) {
            // Reports the source of the job held by this adapter, not the output list passed in.
            resultCallback(true, listOf(extractJob.source))
        }
    }
}
