/*
 * Shows one clip as a full-frame video that shrinks linearly from 1 to 0.715 over its span, with
 * six copies of one line sticker sliding across it in repeating rounds. Three stickers use right
 * slides and three use bottom slides, and each round adds one animation to every sticker. The
 * video goes into the texture filter at index 1. The stickers and then the sprite layers go into
 * the group at index 2.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import android.view.animation.LinearInterpolator
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

internal class SpinLinesTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {
    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        val videoFilter = filters[1] as AnimatedTextureFilter
        val layer = createVideo(clips, index, GPUImageScaleType.FULL)
        // This animation ends at 0, so only its held 1.4 scale carries into the clip.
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
        val endScale = ScaleAnimation2().apply {
            startTime = TimelineMath.durationBefore(clips, index)
            endTime = TimelineMath.durationUntil(clips, index)
            fromScaleX = 1f
            fromScaleY = 1f
            toScaleX = 0.715f
            toScaleY = 0.715f
            setFillAfter(true)
            interpolator = LinearInterpolator()
        }
        layer.addAnimation(startScale)
        layer.addAnimation(endScale)
        videoFilter.addLayer(layer)
        val groupFilter = filters[2] as GPUImageFactory
        val maskPath = getThemePicPath(themeId) + File.separator + "pic_single_04_line.png"
        val images = arrayOf(
            createStickerClip(clips, index, maskPath),
            createStickerClip(clips, index, maskPath),
            createStickerClip(clips, index, maskPath),
            createStickerClip(clips, index, maskPath),
            createStickerClip(clips, index, maskPath),
            createStickerClip(clips, index, maskPath)
        )
        // All six stickers are given the position (-width, -height) before any animation is
        // attached.
        for (i in 0..5) {
            images[i].x = -width.toFloat()
            images[i].y = -height.toFloat()
        }
        // Rounds start every 1000 ms from the clip start up to, but not including, its end; for
        // example, a span of 2000–4500 gives rounds at 2000, 3000 and 4000. Within a round,
        // sticker 5 starts at 0 ms, sticker 0 at 100 ms, stickers 2 and 4 at 200 ms, and stickers
        // 1 and 3 at 300 ms. Each slide lasts 500 ms.
        var i = TimelineMath.durationBefore(clips, index)
        val upper = TimelineMath.durationUntil(clips, index)
        // Every second the six lines slide in again, staggered in time
        while (i < upper) {
            images[0].addAnimation(
                createRightSlideAnimation(360f, -240f, (i + 100), 500L)
            )
            images[1].addAnimation(
                createRightSlideAnimation(420f, -300f, (i + 200 + 100), 500L)
            )
            images[2].addAnimation(
                createRightSlideAnimation(480f, -360f, (i + 100 + 100), 500L)
            )
            images[3].addAnimation(
                createBottomSlideAnimation(-240f, 360f, (i + 200 + 100), 500L)
            )
            images[4].addAnimation(
                createBottomSlideAnimation(-300f, 420f, (i + 100 + 100), 500L)
            )
            images[5].addAnimation(
                createBottomSlideAnimation(-360f, 480f, i.toLong(), 500L)
            )
            i += 1000
        }
        // Stickers are added in array order, followed by the sprite layers.
        groupFilter.addLayers(images.toList())

        val lutLayers = createSpriteLayers(clips, index, 0, true, false, false)
        groupFilter.addLayers(lutLayers)

    }

}
