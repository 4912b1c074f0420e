/*
 * Holds one split segment: its start and end times, a split flag and a group id that defaults to
 * -1. getDuration gives end minus start, so 1000 to 4000 gives 3000.
 */
package com.video.master.function.edit.data

/**
 * 分割信息
 */
data class VideoSplitInfo(
    var startTime: Long,
    var endTime: Long,
    var splited: Boolean = false,
    var groupId: Long = -1L
) {
    constructor(startTime: Long, endTime: Long) : this(startTime, endTime, false, -1L)

    /**
     * @return 时长
     */
    fun getDuration() = endTime - startTime
    override fun toString(): String {
        return "VideoEditSplitInfo(videoSplitStartTime=$startTime, videoSplitEndTime=$endTime, splited=$splited, groupId=$groupId)"
    }
}
