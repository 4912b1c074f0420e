/*
 * Base for a template edit module built around a TemplateDataModel; subclasses report readiness,
 * expose an output provider, bind to a lifecycle owner and publish their play state through
 * LiveData.
 */
package com.video.master.function.template.editpage.module

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.TemplateOutputProvider

abstract class TemplateModuleBase(
    val dataModel: TemplateDataModel,
) {
    abstract val isReady: Boolean
    abstract val output: TemplateOutputProvider
    abstract fun bind(lifecycleOwner: LifecycleOwner)
    abstract fun getPlayStateLiveData(): MutableLiveData<DownloadState2>
}
