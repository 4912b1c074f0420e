/*
 * Holds one theme's output size, start time, start text and duration. The clip list is never
 * stored here and is fetched from the VideoEditDataManager singleton on each read.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.MediaClip

class ThemeModel {

    var layer: Int = 0
    var width: Int = 0
    var height: Int = 0
    var startTime: Long = 0L
    var startText: String = ""
    var duration: Long = 0

    constructor(width: Int, height: Int, startTime: Long, startText: String, duration: Long) {
        this.width = width
        this.height = height
        this.startTime = startTime
        this.startText = startText
        this.duration = duration
    }

    /**
     * Because the list is not kept in the model, every theme built from it sees the editor's clips
     * as they are at the moment it reads them.
     */
    val videoInfoList: List<MediaClip>
        get() = VideoEditDataManager.getInstance().clips

    fun placeholder(index: Int) {
        // Does nothing.
    }
}
