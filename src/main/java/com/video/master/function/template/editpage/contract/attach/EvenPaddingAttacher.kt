/*
 * Appends a RadialBlurGroupFilter to the filter list for looping videos. Before that, it adds a
 * plain ImageFilter when the chosen parity count is odd.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.RadialBlurGroupFilter

/**
 * 偶数填充：isLooping 时先按需补一个空 filter 使数量为偶数，再加 RadialBlurGroupFilter。
 *
 * evenPadCount > 0 时按该数量的奇偶决定是否补齐；
 * 否则按当前 attachFilters.size 的奇偶决定。
 */
class EvenPaddingAttacher
constructor(
        dataModel: TemplateDataModel,
        videoConfig: FitSizeCalculator,
        /** -1 = 按当前列表大小判断; >0 = 按该数量的奇偶判断 */
        private val evenPadCount: Int = -1
) : FilterAttacher(dataModel, videoConfig) {

    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        // Non-looping output gets nothing, not even the blur.
        if (!videoConfig.isLooping) return
        // Zero or negative counts, not just the -1 default, fall back to the list size.
        if (evenPadCount > 0) {
            // 按指定数量的奇偶补齐
            if (evenPadCount % 2 != 0) {
                attachFilters.add(ImageFilter())
            }
        } else {
            // 按当前列表大小的奇偶补齐
            if (attachFilters.size % 2 != 0) {
                // Example: 3 filters become 4 with the pad, then 5 with the blur, which leaves the
                // blur at even index 4.
                attachFilters.add(ImageFilter())
            }
        }
        attachFilters.add(RadialBlurGroupFilter(6))
    }
}
