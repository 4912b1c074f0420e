/*
 * Base for strategies that append their own filters to a filter list owned by the caller, with the
 * data model and output size config available to subclasses.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter

/**
 * 滤镜附加策略：向滤镜列表追加本策略的滤镜。
 */
abstract class FilterAttacher(
        val dataModel: TemplateDataModel,
        val videoConfig: FitSizeCalculator
) {
    abstract fun attachFilters(attachFilters: MutableList<ImageFilter>)
}
