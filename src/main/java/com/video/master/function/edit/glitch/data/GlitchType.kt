/*
 * Lists the glitch effects offered in the editor. Each entry has a stable numeric id, string,
 * drawable and color resources, a premium flag and the tracked function it reports as. Arguments
 * are passed by name, so their order varies between entries while the values bind to the same
 * properties. isPremium and function are vars on enum constants, so any assignment changes them
 * for the whole process. Of the 24 entries, 17 are marked premium, and isPremium defaults to false
 * for the other 7.
 */
package com.video.master.function.edit.glitch.data

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.video.master.R
import com.video.master.function.WowFunction
import com.video.master.function.TrackedFunction

/**
 * The id is given explicitly and differs from ordinal, so lookups should go by id. For example,
 * GlitchRgb has ordinal 10 and id 11.
 */
enum class GlitchType(
    val id: Int,
    @StringRes val nameRes: Int,
    @DrawableRes val logoRes: Int,
    @ColorRes val colorRes: Int,
    var isPremium: Boolean = false,
    var function: TrackedFunction
) {

    /**
     * The logo drawable is chosen per entry rather than derived from the name. The next entry,
     * GlitchGlitch2Filter, uses glitch_shake.
     */
    GlitchGlitchFilter(1, R.string.glitch_glitch, R.drawable.glitch_glitch, R.color.glitch_glitch, function = WowFunction.GlitchGlitchFilter),
    GlitchGlitch2Filter(2, R.string.glitch_glitch2, R.drawable.glitch_shake, R.color.glitch_glitch2,function = WowFunction.GlitchGlitch2Filter),
    GlitchLinesFilter(3, R.string.glitch_lines, R.drawable.glitch_lines, R.color.glitch_lines, function = WowFunction.GlitchLinesFilter,isPremium = true),
    GlitchColorize(4, R.string.glitch_colorize, R.drawable.glitch_colorize, R.color.glitch_colorize, function = WowFunction.GlitchColorize,isPremium = true),
    GlitchInterferenceFilter(5, R.string.glitch_interference, R.drawable.glitch_interference, R.color.glitch_interference, function = WowFunction.GlitchInterferenceFilter),
    GlitchSpectrumFilter(6, R.string.glitch_spectrum, R.drawable.glitch_illusion, R.color.glitch_spectrum,function = WowFunction.GlitchSpectrumFilter,isPremium = true),
    GlitchLensFilter(7, R.string.glitch_lens, R.drawable.glitch_lens, R.color.glitch_lens,function = WowFunction.GlitchLensFilter,isPremium = true),
    GlitchPlazaFilter(8, R.string.glitch_plaza, R.drawable.glitch_plaza, R.color.glitch_plaza,function = WowFunction.GlitchPlazaFilter,isPremium = true),
    GlitchGb(9, R.string.glitch_gb, R.drawable.glitch_blend1, R.color.glitch_gb, function = WowFunction.GlitchGb),
    GlitchShamPainFilter(10, R.string.glitch_sham_pain, R.drawable.glitch_sham_pain, R.color.glitch_sham_pain,isPremium = true, function = WowFunction.GlitchShamPainFilter),
    /**
     * GlitchRgb is the default glitch for a new GlitchRecord.
     */
    GlitchRgb(11, R.string.glitch_rgb, R.drawable.glitch_rgb, R.color.glitch_rgb, function = WowFunction.GlitchRgb,isPremium = true),
    GlitchRb(12, R.string.glitch_rb, R.drawable.glitch_rb, R.color.glitch_rb, function = WowFunction.GlitchRb),
    GlitchHotLineFilter(13, R.string.glitch_hot_line, R.drawable.glitch_warp, R.color.glitch_hot_line,function = WowFunction.GlitchHotLineFilter,isPremium = true),
    GlitchVaporFilter(14, R.string.glitch_vapor, R.drawable.glitch_vhs, R.color.glitch_vapor,function = WowFunction.GlitchVaporFilter,isPremium = true),
    GlitchCrt1(15, R.string.glitch_crt1, R.drawable.glitch_crt1, R.color.glitch_crt1,function = WowFunction.GlitchCrt1),
    GlitchArtifacts(16, R.string.glitch_artifacts, R.drawable.glitch_art, R.color.glitch_artifact,function = WowFunction.GlitchArtifacts,isPremium = true),
    GlitchRg(17, R.string.glitch_rg, R.drawable.glitch_rg, R.color.glitch_rg,isPremium = true,function = WowFunction.GlitchRg),

    /**
     * Ids continue from 18 through 25 in this group.
     */
    GlitchRippleFilter(18, R.string.glitch_ripple, R.drawable.glitch_ripple, R.color.glitch_ripple,function = WowFunction.GlitchRippleFilter),
    GlitchSinWaveFilter(19, R.string.glitch_sin_wave, R.drawable.glitch_wave, R.color.glitch_sin_wave, function = WowFunction.GlitchSinWaveFilter,isPremium = true),
    GPUImageCGAColorspaceFilter(20, R.string.glitch_cga, R.drawable.glitch_cga, R.color.glitch_cga,isPremium = true,function = WowFunction.GPUImageCGAColorspaceFilter),
    GPUImageColorInvertFilter(21, R.string.glitch_invert, R.drawable.glitch_invert, R.color.glitch_invert, isPremium = true,function = WowFunction.GPUImageColorInvertFilter),
    /**
     * No entry has id 22. From this entry on, ordinal equals id minus 2: here ordinal 21 and id
     * 23, while earlier entries have ordinal equal to id minus 1.
     */
    GPUImagePosterizeFilter(23, R.string.glitch_posterize, R.drawable.glitch_posterize,R.color.glitch_posterize, isPremium = true, function = WowFunction.GPUImagePosterizeFilter),

    GPUImageSobelEdgeDetection(24, R.string.glitch_sobel, R.drawable.glitch_sobel, R.color.glitch_sobel,isPremium = true, function = WowFunction.GPUImageSobelEdgeDetection),
    GPUImageSwirlFilter(25, R.string.glitch_swirl, R.drawable.glitch_swirl,R.color.glitch_swirl, isPremium = true ,function = WowFunction.GPUImageSwirlFilter),
    /**
     * The semicolon ends the entry list, which Kotlin requires before an enum body declares
     * members such as the companion.
     */
    ;


    companion object {
    }
}
