/*
 * Builds one clip's segment from a zooming full-frame video, a numbered line-frame sequence
 * starting 600 ms in, and a texture image shown for the whole clip. The output's aspect ratio
 * chooses which clone filter and LUT filter are used and along which axis the texture is offset.
 * When the ratio is neither 16:9, 9:16 nor 4:5, the video layer's shape decides instead. Only the
 * chosen pair of filters gets the clip's time range.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.CloneFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File
import kotlin.math.abs

internal class TextureTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {

    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {

        val videoFilter = filters[1] as AnimatedTextureFilter
        val videoClip = createVideo(clips, index, GPUImageScaleType.FULL)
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
            // The steps take 0.37433156, 0.01604278 and 0.6096257 of the trimmed duration (374, 16
            // and 609 ms for a 1000 ms clip), each starting 1 ms after the previous one ends.
            endTime = startTime + (clips[index].trim.duration * 0.37433156f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.93f
            toScaleY = 0.93f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        val scale2 = ScaleAnimation2().apply {
            startTime = scale1.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.01604278f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.85f
            toScaleY = 0.85f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        val scale3 = ScaleAnimation2().apply {
            startTime = scale2.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.6096257f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.91f
            toScaleY = 0.91f
            setFillAfter(true)
            interpolator = DecelerateInterpolator()
        }
        videoClip.addAnimation(startScale)
        videoClip.addAnimation(scale1)
        videoClip.addAnimation(scale2)
        videoClip.addAnimation(scale3)
        videoFilter.addLayer(videoClip)

        // The texture spans the whole clip and is added to the group at index 5 only after its
        // offset is chosen below.
        val image =
            createImage(
                getThemePicPath(themeId) + File.separator + "pic_single_02_texture.png",
                TimelineMath.durationBefore(clips, index),
                TimelineMath.durationUntil(clips, index),
                GPUImageScaleType.FULL
            )
        val groupFilter = filters[16] as GPUImageFactory
        // The numbered frames begin 600 ms after the video layer starts, and the group at index 16
        // is then limited to the layer's span.
        groupFilter.addLayers(
            createNumberedFrames(
                "pic_single_02_line_000", 24, 18, 33, GPUImageScaleType.FIT, videoClip.startTime + 600, false
            )
        )
        groupFilter.setTimeRange(videoClip.startTime, videoClip.endTime)


        val groupFilterTxt: GPUImageFactory
        var entryFilter: ImageFilter
        var lutFilter: BitmapFilter
        // ratio is width over height. A 1920x1080 output gives 1.78 and uses clone 4 and LUT 8
        // with the texture moved by half its width. A 1080x1920 output (0.5625) or 1080x1350
        // output (0.8) uses clone 3 and LUT 7 with the texture moved by half its height.
        val ratio = width.toFloat() / height
        when {
            abs(ratio - 16f / 9f) <= 0.01f -> {
                entryFilter = filters[4] as CloneFilter
                image.x = -image.width / 2
                groupFilterTxt = filters[5] as GPUImageFactory
                lutFilter = filters[8] as BitmapFilter
            }

            abs(ratio - 9f / 16f) <= 0.01f || abs(ratio - 0.8f) <= 0.01f -> {
                entryFilter = filters[3] as CloneFilter
                image.y = -image.height / 2
                groupFilterTxt = filters[5] as GPUImageFactory
                lutFilter = filters[7] as BitmapFilter
            }

            else -> if (videoClip.width > videoClip.height) {
                entryFilter = filters[3] as CloneFilter
                image.y = -image.height / 2
                groupFilterTxt = filters[5] as GPUImageFactory
                lutFilter = filters[7] as BitmapFilter
            } else {
                entryFilter = filters[4] as CloneFilter
                image.x = -image.width / 2
                groupFilterTxt = filters[5] as GPUImageFactory
                lutFilter = filters[8] as BitmapFilter
            }
        }

        // Only the chosen LUT and clone filters get the clip's time range; this call leaves the
        // other pair untouched.
        groupFilterTxt.addLayer(image)
        (lutFilter as BitmapFilter).setTimeRange(videoClip.startTime, videoClip.endTime)
        (entryFilter as CloneFilter).setTimeRange(videoClip.startTime, videoClip.endTime)
    }

}
