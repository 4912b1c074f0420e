/*
 * Gives one clip a full-frame video layer that zooms through three quick scale steps and then a
 * long final step, plus sprite layers and a LUT filter active only during the quick steps. Each
 * step's length is a fixed share of the clip's trimmed duration. Each step starts 1 ms after the
 * previous one ends, so the steps must be built in order.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType

internal class LayeredZoomTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {

    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        val videoFilter = filters[1] as AnimatedTextureFilter
        val layer = createVideo(clips, index, GPUImageScaleType.FULL)
        // This animation runs from Int.MIN_VALUE to 0, so it is over before any timeline time, and
        // fill-after keeps its 1.4 end scale.
        val startScale = ScaleAnimation2().apply {
                startTime = Int.MIN_VALUE.toLong()
                endTime = 0
                fromScaleX = 1f
                fromScaleY = 1f
                toScaleX = 1.4f
                toScaleY = 1.4f
                setFillAfter(true)
                interpolator = LinearInterpolator()
            }
        val scale1 = ScaleAnimation2().apply {
            startTime = TimelineMath.durationBefore(clips, index)
            // The three short steps each take 0.053475935 of the trimmed duration and the last
            // step takes 0.8395722, which together sum to 1. For example, 1000 ms gives 53, 53, 53
            // and 839 ms, so from a start S the steps run S–S+53, S+54–S+107, S+108–S+161 and
            // S+162–S+1001.
            endTime = startTime + (clips[index].trim.duration * 0.053475935f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 1.142f
            toScaleY = 1.142f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        val scale2 = ScaleAnimation2().apply {
            startTime = scale1.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.053475935f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.6785f
            toScaleY = 0.6785f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        val scale3 = ScaleAnimation2().apply {
            startTime = scale2.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.053475935f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 1.273f
            toScaleY = 1.273f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        val scale4 = ScaleAnimation2().apply {
            startTime = scale3.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.8395722f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 1.273f
            toScaleY = 1.273f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        layer.addAnimation(startScale)
        layer.addAnimation(scale1)
        layer.addAnimation(scale2)
        layer.addAnimation(scale3)
        layer.addAnimation(scale4)
        videoFilter.addLayer(layer)
        val groupFilter = filters[2] as GPUImageFactory
        groupFilter.addLayers(createSpriteLayers(clips, index, 0, true, false, false))
        val lutFilter = filters[6] as BitmapFilter
        // The LUT filter at index 6 is active from the layer start for the summed durations of the
        // three short steps only, not during the final long step.
        lutFilter.setTimeRange(layer.startTime, layer.startTime + scale1.duration + scale2.duration + scale3.duration)
    }
}
