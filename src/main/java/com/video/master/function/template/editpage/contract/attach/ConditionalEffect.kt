/*
 * Adds one filter chosen by media kind: an image clip becomes a layer sized to the full output
 * inside an AnimatedTextureFilter, and any other clip gets a PassThroughFilter. videoConfig.media
 * must be non-null or the !! throws.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.PassThroughFilter

/**
 * 条件特效附加器
 *
 * 根据媒体类型添加特殊效果滤镜
 *
 * ## 功能特性
 * - **相册图片**：图片类型使用 AnimatedTextureFilter 实现动画纹理效果
 * - **视频素材**：视频类型使用 PassThroughFilter 直接传递
 */
class ConditionalEffect(
    dataModel: TemplateDataModel,
    videoConfig: FitSizeCalculator
) : FilterAttacher(dataModel, videoConfig) {

    /**
     * 附加条件特效滤镜
     *
     * 根据媒体类型添加动画纹理滤镜或直接传递
     *
     * - **图片媒体**：创建 GpuLayer 并添加 AnimatedTextureFilter
     * - **视频媒体**：添加 PassThroughFilter 直接传递
     *
     * @param attachFilters 目标滤镜列表
     */
    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        val clipSource = videoConfig.media!!

        if (clipSource.isImage) {
            // Width and height are set to the output size directly, without ImageFitter, so the
            // layer size does not follow the source aspect ratio.
            val layer = ThemeLayoutHelper.createLayer(clipSource).apply {
                width = videoConfig.outputWidth.toFloat()
                height = videoConfig.outputHeight.toFloat()
            }
            val filter = AnimatedTextureFilter().apply {
                addLayer(layer)
            }
            attachFilters.add(filter)
        } else {
            // 视频：直接传递
            attachFilters.add(PassThroughFilter())
        }
    }
}
