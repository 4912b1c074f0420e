/*
 * Maps each AdjustType to two things: a new GPU filter of the matching class, and the filter value
 * for a given slider progress. Each mapper is built once per factory and fixed to its own type, so
 * mapProgress is a plain dispatch to the matching AdjustValueMapper. AdjustFilterManager uses both
 * calls together: createFilter for the filter object, and mapProgress for the per-clip values
 * written into its segments.
 */
package com.video.master.function.edit.adjust

import com.video.master.function.edit.data.AdjustType
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BrightnessFilter
import com.video.master.gpuimage.filter.ContrastFilter
import com.video.master.gpuimage.filter.FadeFilter
import com.video.master.gpuimage.filter.HighlightsFilter
import com.video.master.gpuimage.filter.HueFilter
import com.video.master.gpuimage.filter.SaturationFilter
import com.video.master.gpuimage.filter.ShadowsFilter
import com.video.master.gpuimage.filter.SharpenFilter
import com.video.master.gpuimage.filter.VignetteFilter
import com.video.master.gpuimage.filter.WarmthFilter

class AdjustFilterFactory {

    // 颜色
    private val brightnessAdjuster = AdjustValueMapper(AdjustType.Brightness)
    private val hueAdjuster = AdjustValueMapper(AdjustType.Hue)
    // 淡化
    private val fadeAdjuster = AdjustValueMapper(AdjustType.Fade)

    // 光效
    private val contrastAdjuster = AdjustValueMapper(AdjustType.Contrast)
    private val warmthAdjuster = AdjustValueMapper(AdjustType.Warmth)

    /**
     * A mapper holds only its type and keeps no state between calls, so one instance per type
     * serves every clip.
     */
    private val saturationAdjuster = AdjustValueMapper(AdjustType.Saturation)
    private val highlightsAdjuster = AdjustValueMapper(AdjustType.Highlights)
    private val shadowsAdjuster = AdjustValueMapper(AdjustType.Shadows)
    // 锐化
    private val sharpenAdjuster = AdjustValueMapper(AdjustType.Sharpen)

    // 暗角
    private val vignetteAdjuster = AdjustValueMapper(AdjustType.Vignette)


    /**
     * Every call builds a new filter object, and the caller sets its segments afterwards. A type
     * without a branch throws IllegalAccessException carrying the type name, so adding an
     * AdjustType value needs a branch here and in mapProgress.
     */
    fun createFilter(adjustType: AdjustType): BaseFilter {
        return when (adjustType) {
            /**
             * 颜色
             */
            AdjustType.Brightness -> BrightnessFilter()
            AdjustType.Hue -> HueFilter()
            /**
             * 淡化
             */
            AdjustType.Fade -> FadeFilter()
            /**
             * 光效
             */
            AdjustType.Warmth -> WarmthFilter()
            AdjustType.Contrast -> ContrastFilter()
            AdjustType.Highlights -> HighlightsFilter()
            AdjustType.Saturation -> SaturationFilter()
            AdjustType.Shadows -> ShadowsFilter()
            /**
             * 锐化/清晰
             */
            AdjustType.Sharpen -> SharpenFilter()
            /**
             * 暗角
             */
            AdjustType.Vignette -> VignetteFilter()
            else -> throw IllegalAccessException("没有这个（" + adjustType.name + "）滤镜")
        }
    }

    /**
     * Converts a slider progress into the value the filter receives, for example the brightness
     * amount. It delegates to the mapper fixed to that type, and unknown types throw the same
     * exception as createFilter.
     */
    fun mapProgress(adjustType: AdjustType, progress: Float): Float {
        return when (adjustType) {
            /**
             * 颜色
             */
            AdjustType.Brightness -> brightnessAdjuster.mapToValue(progress)
            AdjustType.Hue -> hueAdjuster.mapToValue(progress)
            /**
             * 淡化
             */
            AdjustType.Fade -> fadeAdjuster.mapToValue(progress)
            /**
             * 光效
             */
            AdjustType.Warmth -> warmthAdjuster.mapToValue(progress)
            AdjustType.Shadows -> shadowsAdjuster.mapToValue(progress)
            AdjustType.Contrast -> contrastAdjuster.mapToValue(progress)
            AdjustType.Highlights -> highlightsAdjuster.mapToValue(progress)
            AdjustType.Saturation -> saturationAdjuster.mapToValue(progress)
            /**
             * 锐化/清晰
             */
            AdjustType.Sharpen -> sharpenAdjuster.mapToValue(progress)
            /**
             * 暗角
             */
            AdjustType.Vignette -> vignetteAdjuster.mapToValue(progress)
            else -> throw IllegalAccessException("没有这个（" + adjustType.name + "）滤镜")
        }
    }
}
