/*
 * Sets up a clip's video and sprite layers through applyOverlay, and through apply adds a numbered
 * frame sequence that starts 480 ms before the clip. Both methods cast fixed positions in the
 * filter list, so the list must hold the expected types there.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.FrameBuilders
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

internal class TranslationTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {



    /**
     * Puts the full-frame video into the OES filter, limited to the video's own span. Sprite
     * layers built with 1000 and the flags true, true, false go into the group at index 2.
     */
    override fun applyOverlay(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        val oesAnimatedFilter = filters[0] as OesAnimatedFilter
        val layer = createVideo(clips, index, GPUImageScaleType.FULL)
        oesAnimatedFilter.setTimeRange(layer.startTime, layer.endTime)
        oesAnimatedFilter.addLayer(layer)

        val maskFilter = filters[2] as GPUImageFactory
        maskFilter.addLayers(createSpriteLayers(clips, index, 1000, true, true, false))
    }

    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        // The first clip gets no frames; each later clip gets frames starting at durationBefore
        // minus 480 ms, so they begin before the cut.
        if (index != 0) {
            val image: GPUImageFactory = filters[0] as GPUImageFactory
            image.addLayers(FrameBuilders.buildSpansBounded(themeId, width,
                height,
                "translation_000",
                0,
                23,
                40,
                GPUImageScaleType.FULL,
                TimelineMath.durationBefore(clips, index) - 480,
                false))
        }
    }

}
