/*
 * Keeps one OesAnimatedFilter inside a caller-supplied FilterGroup. It fills it with one GpuLayer
 * per VideoInfo clip in the edit project, each sized to the view under the current scale type and
 * placed on a running timeline. attachGroup must run before the remove methods, which use the
 * lateinit group; updateFilters returns early until then. setScaleType and setViewSize rebuild the
 * layers only when the value changes.
 */
package com.video.master.function.edit.render

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.data.VideoInfo
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.scale.GPUImageScaleType

object VideoFilterManager {

    private lateinit var oesFilter: OesAnimatedFilter

    private lateinit var gpuImageGroup: FilterGroup

    private var scaleType: GPUImageScaleType = GPUImageScaleType.FIT

    private var viewWidth = 0

    private var viewHeight = 0

    private var speedOverride = -1

    fun attachGroup(group: FilterGroup) {
        gpuImageGroup = group
        oesFilter = OesAnimatedFilter()
        gpuImageGroup.addFilter(oesFilter)
        updateFilters()
    }

    /**
     * Clips whose info is not a VideoInfo get no layer but still advance startTime, so later
     * layers keep their place on the timeline.
     */
    private fun buildRenderItems(): List<GpuLayer> {
        var startTime = 0L
        val renderItemList: MutableList<GpuLayer> = ArrayList()
        val clipItems: List<MediaClip> = VideoEditDataManager.getInstance().getClips()
        for ((videoIndex, clipItem) in clipItems.withIndex()) {
            if (clipItem.videoInfo !is VideoInfo) {
                // speedOverride starts at -1, and in that case the trimmed duration is used.
                val duration =
                    if (speedOverride != -1) (clipItem.videoInfo.duration / clipItem.trim.getSpeed()).toLong()
                    else clipItem.trim.getDuration()
                startTime += duration
                continue
            }
            val renderItem = GpuLayer()

            // Ratios are height over width. For FIT, a 1080x1920 view gives 1.778 and a 1920x1080
            // video gives 0.5625. Since 1.778 > 0.5625, the layer is 1080 wide and
            // 1920*0.5625/1.778 = 607.5 tall, keeping the video's shape inside the view.
            val maskRatio: Float = viewHeight.toFloat() / viewWidth
            val videoRatio: Float
            if (clipItem.videoInfo is MediaFileInfo) {
                val mediaFileClip = clipItem.videoInfo as MediaFileInfo

                renderItem.setOriginalWidth(mediaFileClip.originalWidth)
                renderItem.setOriginalHeight(mediaFileClip.originalHeight)
                renderItem.setSourceWidth(clipItem.videoInfo.width)
                renderItem.setSourceHeight(clipItem.videoInfo.height)
                videoRatio = clipItem.videoInfo.height.toFloat() / clipItem.videoInfo.width
            } else {
                videoRatio = clipItem.videoInfo.scaledHeight.toFloat() / clipItem.videoInfo.scaledWidth
                renderItem.setSourceWidth(clipItem.videoInfo.scaledWidth)
                renderItem.setSourceHeight(clipItem.videoInfo.scaledHeight)
            }

            when (scaleType) {
                GPUImageScaleType.FIT -> {
                    if (maskRatio > videoRatio) {
                        renderItem.setWidth(viewWidth.toFloat())
                        renderItem.setHeight(viewHeight * videoRatio / maskRatio)
                    } else {
                        renderItem.setWidth(viewWidth / videoRatio * maskRatio)
                        renderItem.setHeight(viewHeight.toFloat())
                    }
                }

                // NONE and FULL take the opposite branch so the video fills the view: the same
                // example gives 1080/0.5625*1.778 ≈ 3413 wide by 1920 tall, overflowing the width.
                // Any other scale type leaves the size unset here.
                GPUImageScaleType.NONE, GPUImageScaleType.FULL -> {
                    if (maskRatio > videoRatio) {
                        renderItem.setWidth(viewWidth / videoRatio * maskRatio)
                        renderItem.setHeight(viewHeight.toFloat())
                    } else {
                        renderItem.setWidth(viewWidth.toFloat())
                        renderItem.setHeight(viewHeight * videoRatio / maskRatio)
                    }
                }

                else -> {}
            }
            renderItem.setRotation(clipItem.videoInfo.trimEnd)
            renderItem.setStartTime(startTime)
            val duration: Long =
                if (speedOverride != -1) (clipItem.videoInfo.duration / clipItem.trim.getSpeed()).toLong()
                else clipItem.trim.getDuration()
            renderItem.setEndTime(renderItem.startTime + duration)
            // Every layer but the last ends one unit early, so durations 3000 and 2000 give
            // 0..2999 and 3000..5000 with no shared instant. The last index counts all clips,
            // including those without a layer.
            if (videoIndex + 1 != clipItems.size) {
                renderItem.setEndTime(renderItem.endTime - 1)
            }
            renderItem.setSpeed(1.0f)
            startTime += duration
            renderItemList.add(renderItem)
        }
        return renderItemList
    }

    fun getOesFilter(): ImageFilter {
        return this.oesFilter
    }

    @Synchronized
    fun updateFilters() {
        if (!this::oesFilter.isInitialized) return // the album sets the scale before the player attaches; attachGroup rebuilds
        this.oesFilter.setLayers(this.buildRenderItems())
    }

    /**
     * Destroys on the calling thread, since no GPUImage is passed.
     */
    fun clearOesFilter() {
        removeOesFilter()
    }

    /**
     * The filter leaves the group at once; with a GPUImage its destroy is queued through
     * runOnDraw, otherwise it runs on the calling thread.
     */
    fun removeOesFilter(gpu: GPUImage? = null) {
        gpuImageGroup.removeFilter(this.oesFilter)

        if (gpu != null) {
            gpu.runOnDraw {
                destroyOesFilter()
            }
        } else destroyOesFilter()
    }

    private fun destroyOesFilter() {
        oesFilter.destroy()
    }

    fun setScaleType(scaleType: GPUImageScaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType
            updateFilters()
        }
    }

    fun setViewSize(width: Int, height: Int) {
        if (width != viewWidth || viewHeight != height) {
            viewWidth = width
            viewHeight = height
            updateFilters()
        }
    }
}
