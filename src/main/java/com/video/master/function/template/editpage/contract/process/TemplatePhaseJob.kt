/*
 * Contract for one phase job. makeProcess gets inputs resolved from the phase's paths and reports
 * fractional progress, where 1 means done. It then reports success together with output values,
 * whose count must equal the phase's output keys for WorkflowPerformer to accept them.
 */
package com.video.master.function.template.editpage.contract.process

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator

@Keep
interface TemplatePhaseJob {

    /**
     * callback: isSuccess, outputs
     */
    @WorkerThread
    fun makeProcess(
            context: Context,
            dataModel: TemplateDataModel,
            videoConfig: FitSizeCalculator,
            input: List<Any?>,
            progressCallback: (Float) -> Unit,
            callback: (Boolean, List<Any?>) -> Unit)
}
