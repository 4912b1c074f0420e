/*
 * Appends one PassThroughFilter on each call, ignoring both the data model and the video config,
 * so repeated calls add repeated entries.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.PassThroughFilter

/** 简单：无额外滤镜，仅 PassThrough */
class SimpleFilterAttacher(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) : FilterAttacher(dataModel, videoConfig) {
    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        attachFilters.add(PassThroughFilter())
    }
}
