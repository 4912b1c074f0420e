/*
 * Builds the closing layers of the Christmas theme, timed against the end of totalDuration.
 * defaultEffects rebuilds the layers list on each call. It may first add a halo frame sequence
 * over the last 2 s, then always adds a black layer that fades from transparent to opaque over the
 * last 500 ms. The same list instance is returned every time, so a later call clears what an
 * earlier caller holds.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.Color
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * 圣诞节主题转场动画组件
 */
class ChristmasFadeHaloDecorate(index: Int, themeModel: ThemeModel) :
    ThemeTransformComponent(index, themeModel) {

    private val layers: MutableList<ImageFilter> = ArrayList()

    /**
     * 最后 0.5S 渐显黑色遮罩
     */
    private fun createFadeLayer(): ImageFilter {
        // With totalDuration 10000, the black layer runs from 9500 to 10000 ms, and fillAfter
        // keeps it opaque after that.
        val from = totalDuration.toLong() - 500
        val until = totalDuration.toLong()
        val fadeAlpha = AlphaAnimation2().apply {
            setFromAlpha(0f)
            setToAlpha(1f)
            setDuration(until - from)
            setStartTime(from)
            setEndTime(until)
            setFillAfter(true)
        }
        return FilterTrack().apply {
            setLayer(AnimationFilter().apply {
                setStartTime(from)
                setEndTime(until)
                setWidth(height2)
                setHeight(width2)
                setAnimation(fadeAlpha)
                setColor(Color.BLACK)
            })
        }
    }

    private fun createHaloLayer(): ImageFilter {
        val end = totalDuration.toLong()
        val start = end - 2000L
        val duration = end - start
        // Long division: 2000 / 30 gives 66 ms per frame, so the 30 frames span 1980 ms and play
        // once.
        val frameCount = 30
        val items = generateGifGlImageView(
            name = "${"halo_"}",
            count = frameCount,
            duration = duration / frameCount,
            scaleType = GPUImageScaleType.FULL,
            startTime = start,
            loop = false
        )

        val image = GPUImageFactory()
        image.setItems(items)
        return image
    }

    override fun defaultEffects(): List<ImageFilter> {
        layers.clear()
        // frameCount here is the inherited property, not the local in createHaloLayer; a value of
        // 4 adds the halo, while 3 or 6 leaves only the fade.
        if (frameCount > 0 && frameCount % 3 != 0) {
            layers.add(createHaloLayer())
        }
        layers.add(createFadeLayer())
        return layers
    }
}
