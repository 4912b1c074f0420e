/*
 * Builds one clip's segment from a zooming full-frame video, a full-size border image shown for
 * the whole clip, and two line images that slide in from below early in the clip. The video gets
 * chained scale animations, each sized as a share of the trimmed duration. The video goes into the
 * texture filter at index 1. The border, both lines and the sprite layers all go into the
 * GPUImageFactory at index 2.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.BitmapLoader
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

internal class SingleBorderTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {

    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        val layer = createVideo(clips, index, GPUImageScaleType.FULL)
        val scale1 = ScaleAnimation2().apply {
            // This animation ends at 0, before any timeline time, so only its held 1.4 scale
            // carries into the clip.
            startTime = Int.MIN_VALUE.toLong()
            endTime = 0
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 1.4f
            toScaleY = 1.4f
            fillAfter = true
            interpolator = LinearInterpolator()
        }

        val scale2 = ScaleAnimation2().apply {
            startTime = TimelineMath.durationBefore(clips, index)
            // The shares 0.37433156, 0.01604278 and 0.6096257 of the trimmed duration sum to 1.
            // For a 1000 ms clip the steps last 374, 16 and 609 ms, with 1 ms between each end and
            // the next start; only the last step decelerates.
            endTime = startTime + (clips[index].trim.duration * 0.37433156f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.93f
            toScaleY = 0.93f
            fillAfter = true
            interpolator = LinearInterpolator()
        }
        val scale3 = ScaleAnimation2().apply {
            startTime = scale2.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.01604278f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.85f
            toScaleY = 0.85f
            fillAfter = true
            interpolator = LinearInterpolator()
        }
        val scale4 = ScaleAnimation2().apply {
            startTime = scale3.endTime + 1
            endTime = startTime + (clips[index].trim.duration * 0.6096257f).toLong()
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.91f
            toScaleY = 0.91f
            fillAfter = true
            interpolator = DecelerateInterpolator()
        }
        layer.addAnimation(scale1)
        layer.addAnimation(scale2)
        layer.addAnimation(scale3)
        layer.addAnimation(scale4)
        (filters[1] as AnimatedTextureFilter).addLayer(layer)
        var groupFilter = filters[2] as GPUImageFactory
        var image = GpuLayer().apply {
            imagePath = getThemePicPath(themeId) + File.separator + "pic_single_01_border.png"
            this.width = this@SingleBorderTheme.width.toFloat()
            this.height = this@SingleBorderTheme.height.toFloat()
            this.startTime = TimelineMath.durationBefore(clips, index) + 0
            endTime = TimelineMath.durationUntil(clips, index).toLong()
            alpha = 1f
        }
        // The border layer is added here, before the image variable is reused for the line layer,
        // so this call must stay ahead of that reassignment.
        groupFilter.addLayer(image)
        // Line images are drawn at their bitmap size scaled by output width over 1080, for example
        // 0.667 for a 720-wide output.
        val rate = width / 1080f
        image = GpuLayer().apply {
            val maskPath = getThemePicPath(themeId) + File.separator + "pic_single_01_line.png"
            imagePath = maskPath
            val info = BitmapLoader.readSize(maskPath)
            width = info.outWidth * rate
            height = info.outHeight * rate
            startTime = TimelineMath.durationBefore(clips, index) + 100
            endTime = TimelineMath.durationUntil(clips, index)
            // The line shows from 100 ms after the clip start until at most 800 ms after the layer
            // start. For example, with start 5000 and clip end 7000 it ends at 5800, while a clip
            // ending at 5500 keeps 5500.
            if (endTime >= layer.startTime + 800) {
                endTime = layer.startTime + 800
            }
            x = this@SingleBorderTheme.width * -0.35f
            y = this@SingleBorderTheme.height * -0.5f

            alpha = 1f
        }

        // The second line copies the first one's texture, size, time span and y position. It sits
        // at 0.35 of the output width minus its own width, mirroring the first line at -0.35.
        val image2 = GpuLayer().apply {
            imagePath = getThemePicPath(themeId)
            texturePath = image.imagePath
            width = image.width
            height = image.height
            startTime = image.startTime
            endTime = image.endTime
            x = this@SingleBorderTheme.width * 0.35f - width
            y = image.y
            alpha = 1f
        }
        // One translation is shared by both lines, so they enter together: it starts 100 ms into
        // the clip with fromY at twice the output height and runs 800 ms with deceleration.
        val animation = TranslateAnimation2().apply {
            fromX = 0f
            fromY = 2 * this@SingleBorderTheme.height.toFloat()
            startTime = TimelineMath.durationBefore(clips, index) + 100
            fillAfter = true
            duration = 800
            interpolator = DecelerateInterpolator()
        }
        image.addAnimation(animation)
        image2.addAnimation(animation)
        groupFilter.addLayer(image)
        groupFilter.addLayer(image2)

        // Sprite layers are appended last to the same group.
        groupFilter.addLayers(createSpriteLayers(clips, index, 0, false, true, true))

    }

}
