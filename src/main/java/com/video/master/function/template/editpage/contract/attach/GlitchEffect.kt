/*
 * Turns glitch descriptions into timed effect filters appended to the caller's list. Data passed
 * through setGlitchData takes priority. Only when that data is null does attachFilters read
 * templateConfig.glitchData, converting frame numbers to milliseconds. Both paths map a type name
 * to a new filter through createGlitchFilter and skip names it does not know.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.effect.*

/**
 * 故障特效附加器
 *
 * 处理视频的故障/闪烁特效，支持多种闪屏模式和自定义配置
 *
 * ## 功能特性
 * - **多种闪屏模式**：支持 Spectrum、ColorInvert、Ripple、Artifacts 等 24 种故障类型
 *
 * @property glitchData 当前处理的特效数据列表
 */
class GlitchEffect(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) : FilterAttacher(dataModel, videoConfig) {

    /** 当前处理的特效数据列表 */
    private var glitchData: List<TemplateConfigV2.GlitchData>? = null

    /**
     * 附加闪屏效果滤镜
     *
     * 根据 glitchData 配置创建并添加故障特效滤镜
     */
    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        // 优先使用 setGlitchData() 设置的数据
        val customGlitchData = this.glitchData
        if (customGlitchData != null) {
            attachGlitchClips(customGlitchData, attachFilters)
            return
        }

        // 否则从 templateConfig 读取
        val configList = dataModel.templateConfig?.glitchData ?: return

        for (item in configList) {
            // 跳过无效时间范围
            if (item.startFrame == 0 && item.endFrame == 0) continue

            // 转换为毫秒
            val startTime = item.startFrame * 40
            // Frames are converted at 40 ms each, so startFrame 50 and endFrame 75 give 2000 to
            // 3000 ms.
            val endTime = item.endFrame * 40

            // 创建闪屏滤镜
            val filter = createGlitchFilter(item.name)
            filter?.let {
                it.setTimeRange(startTime.toLong(), endTime.toLong())
                attachFilters.add(it)
            }
        }
    }

    /**
     * 附加特效片段列表
     *
     * 遍历特效列表，为每种类型创建对应的滤镜并设置时间范围
     *
     * @param list 特效数据列表
     * @param attachFilters 目标滤镜列表
     */
    private fun attachGlitchClips(list: List<TemplateConfigV2.GlitchData>, attachFilters: MutableList<ImageFilter>) {
        if (list.isEmpty()) return

        for (effectData in list) {
            // Unknown types are skipped before their time clips are read.
            val filter = createGlitchFilter(effectData.type) ?: continue

            // 遍历时间区间，成对处理 [start, end]
            val count = effectData.timeClips.size
            // timeClips is read as start/end pairs, so it needs an even count, since index i + 1
            // is read for every i; each pair is passed to setTimeRange on the same filter in turn.
            for (i in 0 until count step 2) {
                val start = effectData.timeClips[i].toLong()
                val end = effectData.timeClips[i + 1].toLong()
                filter.setTimeRange(start, end)
            }

            attachFilters.add(filter)
        }
    }

    /**
     * 创建闪屏滤镜
     *
     * 根据类型创建对应的闪屏滤镜实例
     *
     * @param type 闪屏类型
     * @return ImageFilter 滤镜，不支持的类型返回 null
     */
    private fun createGlitchFilter(type: String?): ImageFilter? {
        // Names match exactly and case-sensitively; null or any other name yields null, and each
        // call builds a new filter instance.
        return when (type) {
            "Spectrum" -> GPUImageOverlayFilter()
            "ColorInvert" -> InvertFlashFilter()
            "Ripple" -> RippleFilter()
            "Artifacts" -> GlitchArtifactsFilter()
            "HotLine" -> HotLineFilter()
            "ShamPain" -> ShamPainFilter()
            "Colorize" -> GlitchColorizeFilter()
            "SinWave" -> SinWaveFilter()
            "Posterize" -> PosterizeFilter()
            "Gb" -> GlitchGbFilter()
            "Rb" -> GlitchRbFilter()
            "Rg" -> GlitchRgFilter()
            "Rgb" -> GlitchRgbFilter()
            "Crt1" -> GlitchCrt1Filter()
            "Lens" -> LensFilter()
            "Line" -> LinesFilter()
            "Chaos" -> ChaosFilter()
            "Swirl" -> SwirlFilterGroup()
            "Vapor" -> VaporFilter()
            "CGAColorspace" -> CgaColorspaceFilter()
            "Interference" -> InterferenceFilter()
            "SobelEdgeDetection" -> SobelEdgeDetectionFilter()
            "Glitch2" -> Glitch2Filter()
            "Glitch" -> GlitchFilter()
            else -> null
        }
    }

    /**
     * 设置故障效果数据
     *
     * 设置需要处理的故障效果数据列表
     *
     * @param list 故障数据列表
     */
    fun setGlitchData(list: List<TemplateConfigV2.GlitchData>?) {
        // Passing null makes the next attachFilters call read from templateConfig again.
        this.glitchData = list
    }
}
