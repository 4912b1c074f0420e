/*
 * Builds the number overlays for one clip. Two small-number frame sequences and two large-number
 * frame sequences are placed on the timeline relative to where the clip starts, then handed with
 * sprite layers to the factory at the head of the filter list. Both small sequences get the same
 * resize and reposition pass. The separate video path instead sizes the OES filter from the clip's
 * video layer.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.function.edit.keytheme.util.FrameBuilders
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * NumberTheme: draws numeric sticker overlays (small/large).
 */
class NumberTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {

    fun buildNumberStickers(filterList: MutableList<ImageFilter>, clipList: MutableList<MediaClip>, currClipIndex: Int) {
        // This value closes the second small and second large sequences, so those run from their
        // hand-off point to this bound.
        val allDuration = TimelineMath.durationUntil(clipList, currClipIndex)
        val packName = "number_small_000"
        val count = 15
        val resourceInterval = 5
        val frameInterval = 33
        // The first small sequence starts 500 after the clip's offset and ends 165 later. The
        // second starts one unit past that end. For example, an offset of 2000 gives 2500 to 2665,
        // then 2666 to allDuration.
        val splitLayerList = FrameBuilders.buildSequenceBounded(
            themeId, width, height,
            packName,
            count,
            resourceInterval,
            frameInterval,
            GPUImageScaleType.FIT, TimelineMath.durationBefore(clipList, currClipIndex) + 500,
            TimelineMath.durationBefore(clipList, currClipIndex) + 500 + 165
        )
        val splitLayerList2 = FrameBuilders.buildSequenceBounded(
            themeId, width, height,
            "number_small_000",
            20,
            31,
            frameInterval,
            GPUImageScaleType.FIT, TimelineMath.durationBefore(clipList, currClipIndex) + 501 + 165,
            allDuration
        )
        // For a 1080-wide frame the factor is 1080 / 1080 / 1.5 ≈ 0.667, so a 300-wide frame
        // becomes 200 wide.
        val widthFactor = width / 1080f / 1.5f
        splitLayerList.forEach { layer ->
            layer.width = layer.width * widthFactor
            layer.height = layer.height * widthFactor
            // Continuing the example with a 1920-high frame and a 200x200 layer: x drops by 540 -
            // 100 = 440, and y is set to 960 - 100 = 860.
            layer.x = layer.x - (width / 2f - layer.width / 2f)
            layer.y = height / 2f - layer.height / 2f
        }
        splitLayerList2.forEach { layer ->
            layer.width = layer.width * widthFactor
            layer.height = layer.height * widthFactor
            layer.x = layer.x - (width / 2f - layer.width / 2f)
            layer.y = height / 2f - layer.height / 2f
        }
        // The large sequences use FULL scaling and skip the resize pass. Their hand-off sits at
        // offset + 1160 / 1161 instead of + 665 / 666.
        val splitLayerList3 = FrameBuilders.buildSequenceBounded(
            themeId, width, height,
            "number_large_000",
            count,
            20,
            frameInterval,
            GPUImageScaleType.FULL,
            TimelineMath.durationBefore(clipList, currClipIndex) + 500,
            TimelineMath.durationBefore(clipList, currClipIndex) + 500 + 660
        )
        val splitLayerList4 = FrameBuilders.buildSequenceBounded(
            themeId, width, height,
            "number_large_000",
            35,
            18,
            frameInterval,
            GPUImageScaleType.FULL,
            TimelineMath.durationBefore(clipList, currClipIndex) + 501 + 660,
            allDuration
        )
        // Requires a non-empty list whose first element is a GPUImageFactory; otherwise indexing
        // or the cast throws.
        val factory = filterList[0] as GPUImageFactory

        factory.setItems(splitLayerList)
        factory.setItems(splitLayerList2)
        factory.setItems(splitLayerList3)
        factory.setItems(splitLayerList4)

        factory.setItems(createSpriteLayers(clipList, currClipIndex, 500, true, false, false))
    }

    fun applyNumberOverlay(filterList: MutableList<ImageFilter>, clipList: MutableList<MediaClip>, currClipIndex: Int) {
        // Same precondition as above, but the first filter must be an OesAnimatedFilter. Its size
        // is taken from the video layer before that layer is added.
        val oesFilter = filterList[0] as OesAnimatedFilter
        val videoClip = createVideo(clipList, currClipIndex, GPUImageScaleType.FULL)
        oesFilter.setSize(videoClip.layerWidth, videoClip.layerHeight)
        oesFilter.addLayer(videoClip)
    }
}
