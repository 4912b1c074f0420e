package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * EndHaloTheme: overlay halo sticker frames + black fade-out layer over the last 500 ms.
 */
class EndHaloTheme(themeId: Int, themeModel: ThemeModel) : ThemeTransformComponent(themeId, themeModel) {

    private fun createFadeOutLayer(): ImageFilter {
        // The fade covers the last 500 ms, from totalDuration - 500 to totalDuration. If
        // totalDuration is under 500 the start is negative.
        val isTime = totalDuration - 500
        val ieTime = totalDuration

        // alpha animation black overlay from 0 → 1 over the last 500 ms
        val alphaAnim2 = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = (ieTime - isTime)
            startTime = isTime
            endTime = ieTime
            // fillAfter keeps the black overlay at full alpha once the fade ends.
            fillAfter = true
        }
        val af2 = AnimationFilter().apply {
            startTime = isTime
            endTime = ieTime
            width = height2.toFloat()
            height = width2.toFloat()
            animation = alphaAnim2
            backgroundColor = 0xFF000000.toInt()
        }
        return FilterTrack().apply { addLayer(af2) }
    }

    override fun defaultEffects(): List<ImageFilter> {
        // Halo frames start 3000 ms before the end, so they overlap the final 500 ms fade.
        val animList = generateGifGlImageView(
            "end_halo_000",
            30,
            100,
            GPUImageScaleType.FULL,
            totalDuration - 3 * 1000,
            false
        )
        val factory = GPUImageFactory()
        factory.setItems(animList)

        return listOf(factory, createFadeOutLayer())
    }
}
