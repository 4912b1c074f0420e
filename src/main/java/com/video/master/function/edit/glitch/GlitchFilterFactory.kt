/*
 * Turns a GlitchType into a newly constructed ImageFilter from the effect package through a single
 * when expression. GlitchEditManager calls it in two places: addGlitch for the preview filter, and
 * buildFilters once per merged record, after which each filter gets its time intervals through
 * setIntervals. The factory holds no fields, so the manager's one shared instance serves every
 * call.
 */
package com.video.master.function.edit.glitch

import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.effect.CgaColorspaceFilter
import com.video.master.gpuimage.filter.effect.GPUImageOverlayFilter
import com.video.master.gpuimage.filter.effect.Glitch2Filter
import com.video.master.gpuimage.filter.effect.GlitchArtifactsFilter
import com.video.master.gpuimage.filter.effect.GlitchColorizeFilter
import com.video.master.gpuimage.filter.effect.GlitchCrt1Filter
import com.video.master.gpuimage.filter.effect.GlitchFilter
import com.video.master.gpuimage.filter.effect.GlitchGbFilter
import com.video.master.gpuimage.filter.effect.GlitchRbFilter
import com.video.master.gpuimage.filter.effect.GlitchRgFilter
import com.video.master.gpuimage.filter.effect.GlitchRgbFilter
import com.video.master.gpuimage.filter.effect.HotLineFilter
import com.video.master.gpuimage.filter.effect.InterferenceFilter
import com.video.master.gpuimage.filter.effect.InvertFlashFilter
import com.video.master.gpuimage.filter.effect.LensFilter
import com.video.master.gpuimage.filter.effect.LinesFilter
import com.video.master.gpuimage.filter.effect.PlazaFilter
import com.video.master.gpuimage.filter.effect.PosterizeFilter
import com.video.master.gpuimage.filter.effect.RippleFilter
import com.video.master.gpuimage.filter.effect.ShamPainFilter
import com.video.master.gpuimage.filter.effect.SinWaveFilter
import com.video.master.gpuimage.filter.effect.SobelEdgeDetectionFilter
import com.video.master.gpuimage.filter.effect.SwirlFilterGroup
import com.video.master.gpuimage.filter.effect.VaporFilter

/**
 * Each call builds a new filter, and the caller owns it. GlitchEditManager destroys it through a
 * queued GLSurfaceView event.
 */
class GlitchFilterFactory {

    /**
     * Any type without a branch here throws IllegalAccessException, so a new GlitchType needs a
     * mapping added. Some types map to filters with different names, such as ColorInvert to
     * InvertFlashFilter and Spectrum to GPUImageOverlayFilter.
     */
    fun createFilter(glitchType: GlitchType): ImageFilter = when (glitchType) {
        // Every branch calls a no-argument constructor, so each filter starts from its class
        // defaults. When it is active comes only from the intervals that buildFilters sets
        // afterwards.
        GlitchType.GlitchColorize -> GlitchColorizeFilter()
        GlitchType.GlitchCrt1 -> GlitchCrt1Filter()
        // The filter class drops the Glitch prefix that the enum constant carries, so searching by
        // the type name alone will not find it.
        GlitchType.GlitchHotLineFilter -> HotLineFilter()
        GlitchType.GlitchRg -> GlitchRgFilter()
        GlitchType.GlitchRgb -> GlitchRgbFilter()
        GlitchType.GlitchGb -> GlitchGbFilter()
        GlitchType.GlitchRb -> GlitchRbFilter()
        GlitchType.GPUImageColorInvertFilter -> InvertFlashFilter()
        GlitchType.GPUImageCGAColorspaceFilter -> CgaColorspaceFilter()
        GlitchType.GPUImagePosterizeFilter -> PosterizeFilter()
        // This is the only branch whose result class is named as a group. The return type still
        // makes it an ImageFilter, so callers add and destroy it like the others.
        GlitchType.GPUImageSwirlFilter -> SwirlFilterGroup()
        // GlitchGlitchFilter and GlitchGlitch2Filter map to two separate classes, GlitchFilter and
        // Glitch2Filter, so the two types give different filters.
        GlitchType.GlitchGlitchFilter -> GlitchFilter()
        GlitchType.GlitchLinesFilter -> LinesFilter()
        GlitchType.GlitchArtifacts -> GlitchArtifactsFilter()
        GlitchType.GlitchPlazaFilter -> PlazaFilter()
        GlitchType.GlitchShamPainFilter -> ShamPainFilter()
        GlitchType.GlitchVaporFilter -> VaporFilter()
        GlitchType.GlitchSinWaveFilter -> SinWaveFilter()
        GlitchType.GlitchInterferenceFilter -> InterferenceFilter()
        GlitchType.GlitchRippleFilter -> RippleFilter()
        GlitchType.GlitchGlitch2Filter -> Glitch2Filter()
        GlitchType.GlitchLensFilter -> LensFilter()
        GlitchType.GlitchSpectrumFilter -> GPUImageOverlayFilter()
        GlitchType.GPUImageSobelEdgeDetection -> SobelEdgeDetectionFilter()
        else -> throw IllegalAccessException("没有滤镜: " + glitchType.name)
    }
}
