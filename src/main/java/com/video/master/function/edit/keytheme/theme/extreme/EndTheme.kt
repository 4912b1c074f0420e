/*
 * Closes a theme with 33 numbered end_000 frames, starting at frame 34, over the last 1122 ms of
 * totalDuration. One GPUImageFactory holds the frame layers, its time range covers the same last
 * 1122 ms, and it is the only effect returned.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

class EndTheme(themeId: Int, themeModel: ThemeModel) :
    ThemeTransformComponent(themeId, themeModel) {
    override fun defaultEffects(): List<ImageFilter> {
        val count = 33
        val startFrame = 34
        val layers = generateGifGlImageView(
            "end_000", startFrame, count, GPUImageScaleType.FULL,
            totalDuration - 1122, false
        )
        val facImage: GPUImageFactory = GPUImageFactory().apply { setItems(layers) }
        // The factory's range must match the start passed to generateGifGlImageView. Otherwise the
        // frames would be cut off or would sit outside the filter's window.
        facImage.setTimeRange(totalDuration - 1122, totalDuration)
        return listOf(facImage)
    }
}
