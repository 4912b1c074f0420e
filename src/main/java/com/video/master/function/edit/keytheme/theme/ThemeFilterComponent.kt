/*
 * Gives theme filter subclasses read-through access to the model's clips, duration and start time,
 * plus a filter list of their own.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.MediaClip
import com.video.master.gpuimage.filter.ImageFilter

open class ThemeFilterComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {

    protected val videoInfoList: List<MediaClip>
        get() = themeModel.videoInfoList
    /**
     * Owned by this instance and empty until a subclass adds to it.
     */
    protected val filterList: MutableList<ImageFilter> = mutableListOf()

    protected val duration: Long
        get() = themeModel.duration
    protected val startOfTime: Long
        get() = themeModel.startTime
}
