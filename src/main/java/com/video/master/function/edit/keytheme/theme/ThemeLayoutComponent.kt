/*
 * Turns each clip in the model's list into layers on GPU filters, chosen by the clip's theme
 * default type. defaultEffects rebuilds filterList from scratch. One OES filter collects video
 * clips and one texture filter collects pictures, and both are shared across clips. Each
 * double-picture clip adds its own pair of texture filters after them. Every layer's time span is
 * reset to run from the total up to the previous clip to the total up to this clip.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.animation.CropRect

class ThemeLayoutComponent(themeId: Int, themeModel: ThemeModel) : ThemeFrameComponent(themeId, themeModel) {
    // Shows the clip's image and its first child image side by side, each cropped to one half.
    private fun addDoublePicFrames(index: Int) {
        val imageFilter1 = AnimatedTextureFilter()
        val imageFilter2 = AnimatedTextureFilter()

        val layer1 = generateFrameGlImageView(index)
        // Taking element 0 requires the clip to have at least one sub-item; otherwise the child
        // list is empty and this throws.
        val layer2 = generateFrameChildGlImageView(index)[0]

        layer1.setStartTime(TimelineMath.durationUpTo(videoInfoList, index - 1))
        layer1.setEndTime(TimelineMath.durationUpTo(videoInfoList, index))

        layer2.setStartTime(TimelineMath.durationUpTo(videoInfoList, index - 1))
        layer2.setEndTime(TimelineMath.durationUpTo(videoInfoList, index))

        // Texture sizes use the original pixel size, which is read before the layer's display size
        // is changed below.
        imageFilter1.setTextureSize(layer1.getOriginalWidth(), layer1.getOriginalHeight())
        imageFilter2.setTextureSize(layer2.getOriginalWidth(), layer2.getOriginalHeight())

        // Rescales each layer so its height equals width2 while keeping its aspect ratio. For
        // example, 800 x 600 with width2 of 1080 becomes 1440 x 1080.
        layer1.setWidth(layer1.getWidth() * width2 / layer1.getHeight())
        layer1.setHeight(width2.toFloat())
        layer2.setWidth(layer2.getWidth() * width2 / layer2.getHeight())
        layer2.setHeight(width2.toFloat())
        if (layer1.getHeight() <= width2) {
            val a = width2 / layer1.getHeight()
            layer1.setWidth(layer1.getWidth() * a)
            layer1.setHeight(layer1.getHeight() * a)
        }
        // A layer no wider than half of height2 is scaled up to exactly that width. For example,
        // 600 x 800 first becomes 810 x 1080, and with height2 of 1920 it is then scaled by
        // 960/810 to 960 x 1280.
        if (layer1.getWidth() <= height2 / 2f) {
            val a = height2 / 2f / layer1.getWidth()
            layer1.setWidth(layer1.getWidth() * a)
            layer1.setHeight(layer1.getHeight() * a)
        }
        imageFilter1.setCropRect(CropRect(0f, 0.5f, 0f, 1f))
        imageFilter1.addLayer(layer1)

        if (layer2.getHeight() <= width2) {
            val a = width2 / layer2.getHeight()
            layer2.setWidth(layer2.getWidth() * a)
            layer2.setHeight(layer2.getHeight() * a)
        }
        if (layer2.getWidth() <= height2 / 2f) {
            val a = height2 / 2f / layer2.getWidth()
            layer2.setWidth(layer2.getWidth() * a)
            layer2.setHeight(layer2.getHeight() * a)
        }
        imageFilter2.setCropRect(CropRect(0.5f, 1f, 0f, 1f))
        imageFilter2.addLayer(layer2)

        // Shifting by a quarter of height2 in opposite directions centres each layer on its own
        // half, for example by ±480 when height2 is 1920.
        layer1.setOffsetX(-height2 / 4f)
        layer2.setOffsetX(height2 / 4f)

        filterList.add(imageFilter1)
        filterList.add(imageFilter2)
    }

    private fun addPicFrame(index: Int, imageFilter: AnimatedTextureFilter) {
        val gpuLayer = generateFrameGlImageView(index)
        gpuLayer.setStartTime(TimelineMath.durationUpTo(videoInfoList, index - 1))
        gpuLayer.setEndTime(TimelineMath.durationUpTo(videoInfoList, index))
        imageFilter.addLayer(gpuLayer)
    }

    private fun addVideoFrame(index: Int, filter: OesAnimatedFilter) {
        val gpuLayer = generateFrameGlImageView(index)
        gpuLayer.setStartTime(TimelineMath.durationUpTo(videoInfoList, index - 1))
        gpuLayer.setEndTime(TimelineMath.durationUpTo(videoInfoList, index))
        filter.addLayer(gpuLayer)
    }

    /**
     * Clears and refills the same list object on every call, so a list returned earlier is emptied
     * and rebuilt by the next call.
     */
    override fun defaultEffects(): MutableList<ImageFilter> {
        filterList.clear()

        val mkOesFilter = OesAnimatedFilter()
        val mkImgFilter = AnimatedTextureFilter()

        filterList.add(mkOesFilter)
        filterList.add(mkImgFilter)

        videoInfoList.forEachIndexed { index, mediaClip ->
            when (mediaClip.getThemeType().defaultType) {
                DefaultType.PIC -> {
                    addPicFrame(index, mkImgFilter)
                }

                DefaultType.VIDEO -> {
                    addVideoFrame(index, mkOesFilter)
                }

                DefaultType.DOUBLE_PIC -> {
                    addDoublePicFrames(index)
                }

                // Mixed clips are routed by isImage: images go to the shared texture filter and
                // everything else to the OES filter. Other default types add nothing.
                DefaultType.PIC_OR_VIDEO -> {
                    if (mediaClip.isImage()) addPicFrame(index, mkImgFilter)
                    else addVideoFrame(index, mkOesFilter)
                }

                else -> {}

            }
        }

        return filterList
    }
}
