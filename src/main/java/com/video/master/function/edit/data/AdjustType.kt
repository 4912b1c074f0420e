/*
 * Defines the ten adjustment tools. Each entry carries an id, a label and two icons, a slider
 * style, a value range, a trim range and the function it maps to. The field comments say the value
 * range is what the slider yields as it moves from 0 to 1, while the trim range is a part of that
 * same 0 to 1 slider span. fromId turns an id back into its entry.
 */
package com.video.master.function.edit.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.video.master.R
import com.video.master.function.WowFunction
import com.video.master.function.edit.adjust.SeekbarType

/**
 * The ranges differ widely from entry to entry: Warmth spans 2000 to 8000, Hue spans -180 to 180
 * and Vignette spans 0 to 1. The first seven entries use FROM_HALF sliders; Vignette, Sharpen and
 * Fade use FROM_ZERO.
 */
enum class AdjustType(
    val id: Int,
    @param:StringRes val nameRes: Int,
    @param:DrawableRes val logoRes: Int,
    @param:DrawableRes val logoSelectedRes: Int,
    val progressType: SeekbarType,
    val valueLower: Float, // value由min到max表示对应slider从0到1计算出来
    val valueUpper: Float,
    val trimLower: Float, // trim从0到1范围内表示对应slider从0到1计算出来
    val trimUpper: Float,
    val function: WowFunction,
) {

    /**
     * 亮度
     */
    Brightness(
        0, R.string.adjust_brightness, R.drawable.brightness, R.drawable.brightness_selected, SeekbarType.FROM_HALF,
        -1f, 1f, 0.35f, 0.65f, WowFunction.AdjustBrightness
    ),

    /**
     * 对比度
     */
    Contrast(
        1, R.string.adjust_contrast, R.drawable.contrast, R.drawable.contrast_selected, SeekbarType.FROM_HALF,
        0f, 2f, 0.25f, 0.75f, WowFunction.AdjustContrast
    ),

    /**
     * 色调
     */
    Warmth(
        2, R.string.adjust_warmth, R.drawable.warmth, R.drawable.warmth_selected, SeekbarType.FROM_HALF,
        2000f, 8000f, 0.25f, 0.75f, WowFunction.AdjustWarmth
    ),

    /**
     * 饱和度
     */
    Saturation(
        3, R.string.adjust_saturation, R.drawable.saturation, R.drawable.saturation_selected, SeekbarType.FROM_HALF,
        0f, 2f, 0f, 1f, WowFunction.AdjustSaturation
    ),

    /**
     * 暗部阴影
     */
    Shadows(
        4, R.string.adjust_shadows, R.drawable.shadows, R.drawable.shadows_selected, SeekbarType.FROM_HALF,
        -200f, 200f, 0f, 1f, WowFunction.AdjustShadows
    ),

    /**
     * 亮调
     */
    Highlights(
        5, R.string.adjust_highlights, R.drawable.highlights, R.drawable.highlights_selected, SeekbarType.FROM_HALF,
        -200f, 200f, 0f, 1f, WowFunction.AdjustHighlights
    ),

    /**
     * 色相
     */
    Hue(
        6, R.string.adjust_hue, R.drawable.hue, R.drawable.hue_selected, SeekbarType.FROM_HALF, -180f, 180f,
        0.05f, 0.95f, WowFunction.AdjustHue
    ),

    /**
     * 渐晕
     */
    Vignette(
        7, R.string.adjust_vignette, R.drawable.vignette, R.drawable.vignette_selected, SeekbarType.FROM_ZERO,
        0f, 1f, 0f, 0.75f, WowFunction.AdjustVignette
    ),

    /**
     * 锐化
     */
    Sharpen(
        8, R.string.adjust_sharpen, R.drawable.sharpen, R.drawable.sharpen_selected, SeekbarType.FROM_ZERO,
        -4f, 4f, 0.5f, 0.75f, WowFunction.AdjustSharpen
    ),

    /**
     * 褪色
     */
    Fade(
        9, R.string.adjust_fade, R.drawable.fade, R.drawable.fade_selected, SeekbarType.FROM_ZERO,
        -0.3f, 0.3f, 0.5f, 1f, WowFunction.AdjustFade
    );

    companion object {
        /**
         * Compares the id with each entry's id in turn. The ids run from 0 to 9 in declaration
         * order and are all distinct, so each id matches exactly one entry. Any other id, such as
         * 10 or -1, throws IllegalAccessException with that id in its message.
         */
        fun fromId(id: Int): AdjustType {
            return when (id) {
                Brightness.id -> Brightness
                Contrast.id -> Contrast
                Warmth.id -> Warmth
                Saturation.id -> Saturation
                Shadows.id -> Shadows
                Highlights.id -> Highlights
                Hue.id -> Hue
                Vignette.id -> Vignette
                Sharpen.id -> Sharpen
                Fade.id -> Fade
                else -> throw IllegalAccessException("没有这个（$id）滤镜")
            }
        }
    }
}
