/*
 * Builds a fixed filter tree: a root group whose children are the effect, text, sticker and
 * transition groups, added in that order. It exposes the root's merged filter list and the
 * project's clip list from the shared edit data manager.
 */
package com.video.master.function.edit.render

import com.video.master.function.edit.data.MediaClip
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter

class FilterGroupHolder() {
    val rootGroup = FilterGroup()
    val effectGroup = FilterGroup()
    val textGroup = FilterGroup()
    val stickerGroup = FilterGroup()
    val transitionGroup = FilterGroup()

    init {
        rootGroup.addFilter(effectGroup)
        rootGroup.addFilter(textGroup)
        rootGroup.addFilter(stickerGroup)
        rootGroup.addFilter(transitionGroup)
    }

    fun getMergedFilters(): List<ImageFilter?> {
        return rootGroup.mergedFilters
    }

    /** The clips drawn through these groups: the project's clips (as VideoEditBaseFragment reads them). */
    fun getClips(): List<MediaClip> {
        return VideoEditDataManager.getInstance().clips
    }
}
