package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.MediaClip
import com.video.master.gpuimage.filter.animation.GpuLayer

/**
 * Layers for a theme's or template's media.
 */
object ThemeLayoutHelper {

    /**
     * A layer that shows the clip over its trimmed span from time 0, at the clip's own size: an
     * image clip through its file, a video clip through the frame its filter is handed.
     */
    @JvmStatic
    fun createLayer(clip: MediaClip): GpuLayer = GpuLayer().apply {
        val info = clip.videoInfo
        if (clip.isImage) {
            imagePath = info.path
        }
        sourceWidth = info.scaledWidth
        sourceHeight = info.scaledHeight
        width = info.scaledWidth.toFloat()
        height = info.scaledHeight.toFloat()
        startTime = 0L
        endTime = clip.trim.duration
    }
}
