/*
 * Records one glitch effect: the effect type, the wall-clock time it was applied, the playback
 * intervals it covers as LongArray pairs, and the current start and end. LongArray compares by
 * identity, so equals and hashCode compare the intervals by content. This keeps two records with
 * the same numbers equal. toString shows the apply time as a local date string.
 */
package com.video.master.function.edit.glitch.data

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

class GlitchRecord(
    //当前视频效果对象
    var glitch: GlitchType = GlitchType.GlitchRgb,
    // 效果的应用时间
    var time: Long = System.currentTimeMillis(),
    // 效果被应用的播放时间区间（开始到结束的区间）
    val timeList: MutableList<LongArray> = mutableListOf(),
    // 当前效果开始的播放时间
    var curStartTime: Long = 0L,
    // 当前效果结束的播放时间
    var curEndTime: Long = 0L
) {

    /**
     * Formats with the default pattern, for example "2020-01-31 13:05:09" style output.
     */
    private fun formatTime(time: Long) = formatTime(time, "yyyy-MM-dd HH:mm:ss")

    @SuppressLint("SimpleDateFormat")
    private fun formatTime(time: Long, pattern: String): String {
        val date = Date(time)
        // A new formatter is built on each call, using the default locale and time zone.
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    override fun toString(): String {
        return "GlitchRecord(glitch=$glitch, time=${formatTime(time)}, interval=$timeList" +
                "\n， curStartTime=$curStartTime" +
                "\n, curEndTime=$curEndTime" +
                "\n"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GlitchRecord) return false

        if (glitch != other.glitch) return false
        if (time != other.time) return false
        // The sizes are checked first because zip stops at the shorter list. Comparing [[0,100]]
        // with [[0,100],[200,300]] would pair only one element and find no difference.
        if (timeList.size != other.timeList.size ||
            timeList.zip(other.timeList).any { !it.first.contentEquals(it.second) }) return false
        if (curStartTime != other.curStartTime) return false
        if (curEndTime != other.curEndTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = glitch.hashCode()
        result = 31 * result + time.hashCode()
        // Hashes each array by content, so records that equals treats as equal also get equal hash
        // codes.
        result = 31 * result + timeList.map { it.contentHashCode() }.hashCode()
        result = 31 * result + curStartTime.hashCode()
        result = 31 * result + curEndTime.hashCode()
        return result
    }
}
