/*
 * Builds the layer list for clip-by-clip effects: every clip gets a full-frame view, video clips
 * in one pair of groups and picture clips in another. Picture clips also get either a halo zoom or
 * a sliding, zooming, cropped layer of their own. defaultEffects drives everything, and the
 * private helpers only build layers from the inherited videoInfoList, duration, width2 and
 * height2. Every animated layer runs in its clip's window, from TimelineMath.durationBefore to
 * TimelineMath.durationUntil. The first clip's start is pushed later by duration.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.data.VideoInfo
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.RadialBlurFilter
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * 圣诞效果动鏡
 */
internal class ChristmasPictureTheme(themeId: Int, themeModel: ThemeModel) : ThemeFrameComponent(themeId, themeModel) {

    override fun defaultEffects(): List<ImageFilter> {
        // Clearing first keeps a repeated call from piling new layers on top of the previous build
        // in the shared effects list.
        effects.clear()
        val originGroup = OesAnimatedFilter()
        val filterGroup = AnimatedTextureFilter()
        val groupBase = RadialBlurFilter()
        val animatedVideoGroup = OesAnimatedFilter()
        val animatedGroup = AnimatedTextureFilter()

        // The five groups enter the list before any per-clip layer, so picture layers appended
        // inside the loop always come after them.
        effects.add(originGroup)
        effects.add(filterGroup)
        effects.add(groupBase)
        effects.add(animatedVideoGroup)
        effects.add(animatedGroup)

        // Video clips feed originGroup and animatedVideoGroup; any other clip counts as a picture
        // and feeds filterGroup plus either animatedGroup or a new layer of its own.
        videoInfoList.forEachIndexed { i, clip ->
            if (clip.videoInfo is VideoInfo) {
                //视频层
                val generateFrameGlImageView = generateFrameGlImageView(i, GPUImageScaleType.FULL)
                // Video and picture frame views in the main groups both use the FULL scale type.
                originGroup.addFilter(generateFrameGlImageView)
                attachVideoGroup(animatedVideoGroup, i)
            } else {
                //图片层
                val generateFrameGlImageView = generateFrameGlImageView(i, GPUImageScaleType.FULL)
                filterGroup.addFilter(generateFrameGlImageView)

                if (clip.themeType == KeyThemeFunctionType.ChristmasPicFunctionHalo) {//光晕
                    addHaloLayer(animatedGroup, i)
                } else {//真正动鏡
                    // The returned layer is appended straight to effects, not to any of the five
                    // groups.
                    effects.add(createPictureForType(i))
                }
            }
        }
        return effects
    }

    private fun addHaloLayer(haloGroup: AnimatedTextureFilter, index: Int) {
        val scaleRange = 1f to 1.1f
        // Clip window: for index 0 the start moves later by duration, so durationBefore 0 with
        // duration 1500 gives a start of 1500, while the end is unchanged.
        var startTime = TimelineMath.durationBefore(videoInfoList, index)
        if (index == 0) {
            startTime += duration
        }
        val endTime = TimelineMath.durationUntil(videoInfoList, index)
        val glImage = generateFrameGlImageView(index)

        val scaleA = ScaleAnimation2().apply {
            this.startTime = startTime
            this.endTime = endTime
            duration = this.endTime - this.startTime
            fromX = scaleRange.first
            toX = scaleRange.second
            fromY = scaleRange.first
            toY = scaleRange.second
        }
        // fillAfter is set so the end state, scale 1.1, can hold once the window is over.
        scaleA.fillAfter = true
        glImage.animation = scaleA
        haloGroup.addFilter(glImage)
    }

    private fun attachVideoGroup(animatedVideoGroup: OesAnimatedFilter, index: Int) {
        // Adds a plain frame view for the clip, with no animation or scale type set here.
        animatedVideoGroup.addFilter(generateFrameGlImageView(index))
    }


    private fun createPictureForType(index: Int): ImageFilter {
        // Only ChristmasPicFunctionStart picks the vertical variant; every other type, halo
        // already excluded by the caller, gets the horizontal one.
        val type = videoInfoList[index].themeType
        return when (type) {
            KeyThemeFunctionType.ChristmasPicFunctionStart -> createPictureLayerAlt(index)
            else -> createPictureLayer(index)
        }
    }

    private fun createPictureLayer(index: Int): ImageFilter {
        var startTime = TimelineMath.durationBefore(videoInfoList, index)
        if (index == 0) {
            startTime += duration
        }
        val endTime = TimelineMath.durationUntil(videoInfoList, index)

        val fromX = -200f

        val glImage = generateFrameGlImageView(index)
        // With fromX at -200 this is 200 / 2 - 10, so offsetX becomes 90.
        glImage.offsetX = -fromX / 2 - 10

        val animationSet = AnimationSet2()

        // Slides horizontally from -200 across the clip window; toX is left at its default.
        val translateAnim = TranslateAnimation2().apply {
            this.startTime = startTime
            this.endTime = endTime
            duration = this.endTime - this.startTime
            this.fromX = fromX
        }
        animationSet.add(translateAnim)

        // The scale starts 2000 ms before the window and ends with it, and it grows to 200 / width + 1. For
        // example, a width of 1000 gives 1.2. It is inserted at index 0, ahead of the translate.
        val scaleA = ScaleAnimation2().apply {
            this.startTime = startTime - 2000
            this.endTime = endTime
            val s = -fromX / glImage.width + 1f
            this.fromX = 1.0f
            this.toX = s
            fromY = 1.0f
            this.toY = s
            fillEnabled = true
            fillBefore = true
        }
        animationSet.animations.add(0, scaleA)
        glImage.animation = animationSet

        val animatedGroup = AnimatedTextureFilter()
        // Crop size as a fraction: image width over height2 and image height over width2, centred
        // on 0.5. For example, width 540 with height2 1080 gives 0.5, so the first two bounds are
        // 0.25 and 0.75.
        val widthV = glImage.width / height2
        val heightV = glImage.height / width2
        val rect = CropRect(0.5f - widthV / 2f, 0.5f + widthV / 2f, 0.5f - heightV / 2f, 0.5f + heightV / 2f)

        animatedGroup.cropRect = rect
        animatedGroup.addFilter(glImage)
        return animatedGroup
    }

    /**
     * Vertical counterpart of createPictureLayer: the same -200 start goes to the Y offset and Y
     * translation, and the scale starts 1000 ms early instead of 2000.
     */
    private fun createPictureLayerAlt(index: Int): ImageFilter {
        var startTime = TimelineMath.durationBefore(videoInfoList, index)
        if (index == 0) {
            startTime += duration
        }
        val endTime = TimelineMath.durationUntil(videoInfoList, index)

        val fromX = -200f

        val glImage = generateFrameGlImageView(index)
        // offsetY becomes 90, by the same arithmetic as the horizontal variant.
        glImage.offsetY = -fromX / 2 - 10

        val animationSet = AnimationSet2()

        val translateAnim = TranslateAnimation2().apply {
            this.startTime = startTime
            this.endTime = endTime
            duration = this.endTime - this.startTime
            this.fromY = fromX
        }
        animationSet.add(translateAnim)

        val scaleA = ScaleAnimation2().apply {
            this.startTime = startTime - 1000
            this.endTime = endTime
            // Scale grows to 200 / height + 1, so height 800 gives 1.25; unlike the horizontal
            // variant, this scale is appended after the translate.
            val s = -fromX / glImage.height + 1f
            this.fromX = 1.0f
            this.toX = s
            fromY = 1.0f
            this.toY = s
            fillEnabled = true
            fillBefore = true
        }
        animationSet.add(scaleA)
        glImage.animation = animationSet

        val animatedGroup = AnimatedTextureFilter()
        val widthV = glImage.width / height2
        val heightV = glImage.height / width2
        val rect = CropRect(0.5f - widthV / 2f, 0.5f + widthV / 2f, 0.5f - heightV / 2f, 0.5f + heightV / 2f)

        animatedGroup.cropRect = rect
        animatedGroup.addFilter(glImage)
        return animatedGroup
    }

}
