/*
 * Builds GpuLayer descriptions for the clip at a given index of the model's clip list. Along the
 * way it decodes image bitmaps into the shared edit bitmap cache when the memory budget allows.
 * generateFrameGlImageView makes one layer for the clip itself, while
 * generateFrameChildGlImageView makes one per sub-item of an image clip. Both place the layer on
 * the timeline from the durations of the clips around that index. Both size it through
 * calculateDisplaySize with the chosen scale type.
 */
package com.video.master.function.edit.keytheme.theme

import android.graphics.Bitmap
import com.video.master.function.edit.BitmapCacheManager
import com.video.master.function.edit.VideoEditBitmapManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.utils.MediaUtil

open class ThemeFrameComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {

    /**
     * Read from the model on each access, so it reflects whatever clip list the model currently
     * returns.
     */
    val videoInfoList: List<MediaClip>
        get() = themeModel.videoInfoList
    val duration: Long
        get() = themeModel.duration

    protected val filterList: MutableList<ImageFilter> = mutableListOf()

    /**
     * Returns an empty list unless the clip info is a MediaFileInfo with sub-items. index must lie
     * within videoInfoList.
     */
    fun generateFrameChildGlImageView(index: Int, scaleType: GPUImageScaleType = GPUImageScaleType.FIT): List<GpuLayer> {
        val info = videoInfoList[index].videoInfo
        if (info is MediaFileInfo) {
            val subItems = info.subItems
            if (subItems.isNotEmpty()) {
                val list = ArrayList<GpuLayer>(subItems.size)
                subItems.forEach {
                    // The size check assumes four bytes per pixel at the scaled size; for example,
                    // 1080 x 1920 gives 8,294,400 bytes. If that would exceed the budget, or
                    // BitmapCacheManager already holds the path, nothing is decoded, but the layer
                    // is still built.
                    if (!VideoEditBitmapManager.Instance.isOverIfPut((it.scaledWidth * it.scaledHeight * 4).toLong())) {
                        if (BitmapCacheManager.getInstance().get(it.path) == null) {
                            val bitmap: Bitmap = MediaUtil.decodeRotatedBitmap(it.path, it.originalWidth.toFloat(), it.originalHeight.toFloat(), it.rotation)
                            VideoEditBitmapManager.Instance.put(it.path, bitmap)
                        }
                    }
                    val gpuLayer = GpuLayer().apply {
                        setOriginalWidth(it.originalWidth)
                        setOriginalHeight(it.originalHeight)
                        val imageParams = calculateDisplaySize(
                                it.width.toFloat(),
                                it.height.toFloat(),
                                scaleType)
                        setWidth(imageParams.first)
                        setHeight(imageParams.second)
                        // Every sub-item gets the parent clip's time span, so all of them are
                        // shown at the same time.
                        setStartTime(TimelineMath.durationBefore(videoInfoList, index))
                        setEndTime(TimelineMath.durationUntil(videoInfoList, index))
                        setPath(it.path)
                        setRotation(it.trimEnd)
                        setAlpha(1f)
                    }
                    list.add(gpuLayer)
                }
                return list
            }
        }
        return listOf<GpuLayer>()
    }

    /**
     * Unlike the child variant, this first checks VideoEditBitmapManager for the path, so a bitmap
     * already put there is not decoded again.
     */
    fun generateFrameGlImageView(
        index: Int,
        scaleType: GPUImageScaleType = GPUImageScaleType.FIT,
    ): GpuLayer {
        val gpuLayer: GpuLayer = GpuLayer()
        val info = videoInfoList[index].videoInfo
        if (info is MediaFileInfo) {
            if (VideoEditBitmapManager.Instance.get(info.path) == null) {
                val originalWidth = info.originalWidth
                val originalHeight = info.originalHeight
                if (!VideoEditBitmapManager.Instance.isOverIfPut((info.scaledWidth * info.scaledHeight * 4).toLong())) {
                    if (BitmapCacheManager.getInstance().get(info.path) == null) {
                        val bitmap: Bitmap = MediaUtil.decodeRotatedBitmap(
                            info.path, originalWidth.toFloat(), originalHeight.toFloat(),
                            info.rotation)
                        VideoEditBitmapManager.Instance.put(info.path, bitmap)
                    }
                }
            }
        }
        if (info is MediaFileInfo) {
            gpuLayer.apply {
                setOriginalWidth(info.originalWidth)
                setOriginalHeight(info.originalHeight)

                val imageParams = calculateDisplaySize(
                    info.width.toFloat(),
                    info.height.toFloat(),
                    scaleType)
                setWidth(imageParams.first)
                setHeight(imageParams.second)
            }
        } else {
            val imageParams = calculateDisplaySize(
                info.scaledWidth.toFloat(),
                info.scaledHeight.toFloat(),
                scaleType)
            gpuLayer.setWidth(imageParams.first)
            gpuLayer.setHeight(imageParams.second)
            gpuLayer.setRotation(info.trimEnd)
        }
        // Timing is computed by TimelineMath over the whole clip list, so reordering or resizing
        // earlier clips changes this layer's start and end.
        gpuLayer.setStartTime(TimelineMath.durationBefore(videoInfoList, index))
        gpuLayer.setEndTime(TimelineMath.durationUntil(videoInfoList, index))
        gpuLayer.setPath(info.path)
        gpuLayer.setRotation(info.trimEnd)
        gpuLayer.setAlpha(1f)
        return gpuLayer
    }

    /**
     * Same as generateFrameGlImageView with its default FIT scaling, kept as a one-argument entry
     * point.
     */
    fun generateFitFrameGlImageView(index: Int): GpuLayer {
        return generateFrameGlImageView(index,
            scaleType = GPUImageScaleType.FIT)
    }
}
