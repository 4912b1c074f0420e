/*
 * Wraps the clip in one full-output layer with a rotate-and-scale animation over the first 1200 ms
 * and adds it through a mirror-clone filter. Image clips use MirrorCloneFilter and all other clips
 * use MirrorCloneExternalFilter, with the same layer and animation either way. videoConfig.media
 * must be non-null.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.MirrorCloneFilter
import com.video.master.gpuimage.filter.MirrorCloneExternalFilter

/**
 * 覆盖特效附加器
 *
 * 为视频添加旋转缩放覆盖动画效果
 *
 * ## 功能特性
 * - **旋转缩放动画**：视频在播放时添加旋转和缩放效果
 * - **镜像克隆**：使用 MirrorCloneFilter 实现镜像克隆效果
 */
class OverlayEffect(
    dataModel: TemplateDataModel,
    videoConfig: FitSizeCalculator
) : FilterAttacher(dataModel, videoConfig) {

    /**
     * 附加覆盖特效滤镜
     *
     * 创建视频层并配置旋转缩放动画，添加镜像克隆滤镜
     *
     * @param attachFilters 目标滤镜列表
     */
    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        val clipSource = videoConfig.media!!
        val gpuLayer = ThemeLayoutHelper.createLayer(clipSource)
        // The size is set to the output directly instead of through ImageFitter, so no aspect
        // fitting or centring offset is applied.
        gpuLayer.width = videoConfig.outputWidth.toFloat()
        gpuLayer.height = videoConfig.outputHeight.toFloat()

        // 添加旋转缩放动画（0 - 1200ms）
        val animation = RotateScaleAnimator()
        animation.startTime = 0L
        animation.duration = 1200L
        gpuLayer.addAnimation(animation)

        // 根据媒体类型选择滤镜
        val imageFilter: ImageFilter = if (clipSource.isImage) {
            MirrorCloneFilter().apply {
                addLayer(gpuLayer)
            }
        } else {
            MirrorCloneExternalFilter().apply {
                addLayer(gpuLayer)
            }
        }

        attachFilters.add(imageFilter)
    }
}
