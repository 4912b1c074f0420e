/*
 * Builds one clip's segment as two copies of the same video, either side by side or stacked, each
 * cropped to one half of the frame, with a pair of border images that alternate on top. apply
 * picks the split from the output and clip shapes. It scales each copy so it covers its half,
 * moves the copies a quarter of the output in opposite directions, and hands them to two texture
 * filters taken from fixed positions in the filter list. Both copies share one slow zoom, and the
 * border frames and sprite layers go into the group filter at index 16.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File
import kotlin.math.abs

internal class DoubleBorderTheme(themeId: Int, width: Int, height: Int) : ExtremeLayerBuilder(themeId, width, height) {
    /**
     * Expects AnimatedTextureFilter entries at indices 11 to 14 and a GPUImageFactory at 16; a
     * shorter list or another type at those positions throws. Each call fills only one pair,
     * either 11/12 or 13/14.
     */
    override fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
        val layer = createVideo(clips, index, GPUImageScaleType.FIT)
        val mirrorLayer = createChildVideo(clips, index, 0, GPUImageScaleType.FIT)
        val videoFilter1: AnimatedTextureFilter
        val videoFilter2: AnimatedTextureFilter
        val ratio = height.toFloat() / width
        val maskPath1: String
        val maskPath2: String
        val aspectRatio = (layer.height >= layer.width) && (layer.height >= layer.width)
        // A square output splits by the clip's shape; a wide output splits left/right, a tall one top/bottom
        if (if (abs(ratio - 1) <= 0.01f) aspectRatio else ratio - 1 <= 0.01f) {
            videoFilter1 = filters[11] as AnimatedTextureFilter
            videoFilter2 = filters[12] as AnimatedTextureFilter
            // The copy first grows until it is at least as tall as the output, then grows again if
            // it is still narrower than half the output; both steps keep its aspect ratio. For
            // example, a 960x540 layer in a 1920x1080 output becomes 1920x1080, and the second
            // step is skipped.
            if (layer.height < height) {
                val scale = height / layer.height
                layer.width = layer.width * scale
                layer.height = layer.height * scale
            }
            if (layer.width < width * 0.5f) {
                val scale = 0.5f * width / layer.width
                layer.width = layer.width * scale
                layer.height = layer.height * scale
            }
            // One copy moves by -width/4 and the other by +width/4 (480 for a 1920-wide output),
            // which places them in opposite halves.
            layer.x = layer.x - width * 0.25f
            // In this branch the two crops differ only in their first pair of values: 0–0.5 for
            // this copy and 0.5–1 for the mirror copy.
            videoFilter1.cropRect = CropRect(0f, 0.5f, 0f, 1f)
            if (mirrorLayer.height < height) {
                val scale = height / mirrorLayer.height
                mirrorLayer.width = mirrorLayer.width * scale
                mirrorLayer.height = mirrorLayer.height * scale
            }
            if (mirrorLayer.width < width * 0.5f) {
                val scale = 0.5f * width / mirrorLayer.width
                mirrorLayer.width = mirrorLayer.width * scale
                mirrorLayer.height = mirrorLayer.height * scale
            }
            mirrorLayer.x = mirrorLayer.x + width * 0.25f
            videoFilter2.cropRect = CropRect(0.5f, 1f, 0f, 1f)
            val path1 = getThemePicPath(themeId) + File.separator + "pic_double_02_border_left.png"
            val path2 = getThemePicPath(themeId) + File.separator + "pic_double_02_border_right.png"
            maskPath1 = path1
            maskPath2 = path2
        } else {
            videoFilter1 = filters[13] as AnimatedTextureFilter
            videoFilter2 = filters[14] as AnimatedTextureFilter
            if (layer.width < width) {
                val scale = width / layer.width
                layer.width = layer.width * scale
                layer.height = layer.height * scale
            }
            if (layer.height < height * 0.5f) {
                val scale = 0.5f * height / layer.height
                layer.width = layer.width * scale
                layer.height = layer.height * scale
            }
            layer.y = layer.y - height * 0.25f
            videoFilter1.cropRect = CropRect(0f, 1f, 0f, 0.5f)
            if (mirrorLayer.width < width) {
                val scale = width / mirrorLayer.width
                mirrorLayer.width = mirrorLayer.width * scale
                mirrorLayer.height = mirrorLayer.height * scale
            }
            if (mirrorLayer.height < height * 0.5f) {
                val scale = 0.5f * height / mirrorLayer.height
                mirrorLayer.width = mirrorLayer.width * scale
                mirrorLayer.height = mirrorLayer.height * scale
            }
            mirrorLayer.y = mirrorLayer.y + height * 0.25f
            videoFilter2.cropRect = CropRect(0f, 1f, 0.5f, 1f)
            val path1 = getThemePicPath(themeId) + File.separator + "pic_double_02_border_top.png"
            val path2 = getThemePicPath(themeId) + File.separator + "pic_double_02_border_bottom.png"
            maskPath1 = path1
            maskPath2 = path2
        }
        videoFilter1.addLayer(layer)
        videoFilter2.addLayer(mirrorLayer)
        // One animation object is added to both layers, so both copies zoom from 1 to 1.2 over the
        // clip's span and keep the end scale through fill-after.
        val animation = ScaleAnimation2()
        animation.setFillAfter(true)
        animation.startTime = layer.startTime
        animation.duration = layer.endTime - layer.startTime
        animation.fromScaleX = 1f
        animation.fromScaleY = 1f
        animation.toScaleX = 1.2f
        animation.toScaleY = 1.2f
        layer.addAnimation(animation)
        mirrorLayer.addAnimation(animation)
        val groupFilter = filters[16] as GPUImageFactory
        // Each pass of the loop covers 400 ms: the first border runs from i to i+199 and the
        // second from i+200 to i+399, and either is cut at endTime. For example, with start 0 and
        // end 500, pass one adds 0–199 and 200–399, pass two adds only 400–500 because 600 > 500,
        // and the loop stops at 800.
        val k = 200
        var i = layer.startTime
        // The two border images take turns, each shown for 200 ms
        while (i < layer.endTime) {
            groupFilter.addLayer(createImage(maskPath1, i.toLong(), (if (i + k <= layer.endTime) ((i + k) - 1).toLong() else layer.endTime), GPUImageScaleType.FIT))
            if (i + k <= layer.endTime) {
                groupFilter.addLayer(createImage(maskPath2, (i + k).toLong(), (if (i + k * 2 <= layer.endTime) i + (k * 2) - 1 else layer.endTime).toLong(), GPUImageScaleType.FIT))
            }
            i += k * 2
        }
        // Limits the group filter to the layer's start and end times.
        groupFilter.setTimeRange(layer.startTime, layer.endTime)

        // Sprite layers built with offset 0 are appended to the same group after all the border
        // images.
        val lutLayers = createSpriteLayers(clips, index, 0, true, false, false)
        groupFilter.addLayers(lutLayers)


    }
}
