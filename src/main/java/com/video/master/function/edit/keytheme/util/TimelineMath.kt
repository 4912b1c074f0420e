package com.video.master.function.edit.keytheme.util

import com.video.master.function.edit.data.MediaClip

class TimelineMath {
    companion object {

        /**
         * Calculate duration before index in current trimmed clips. Not include index
         */
        @JvmStatic
        fun durationBefore(clips: List<MediaClip>, index: Int): Long {
            // Sums trimmed durations of clips 0 to index - 1: trims 1000, 2000, 3000 with index 2
            // give 3000; index 0 gives 0.
            if (clips.isEmpty()) return 0
            var duration = 0L
            run {
                var i = 0; while (i < index) {
                    duration += clips[i].trim.getDuration()
                    i++;
                }
            }
            return duration
        }

        /**
         * Calculate trimmed duration up to and including index, minus one unless index is the last clip
         */
        @JvmStatic
        fun durationUntil(clips: List<MediaClip>, index: Int): Long {
            if (clips.isEmpty()) return 0
            var duration = 0L
            run {
                var i = 0; while (i <= index) {
                    duration += clips[i].trim.getDuration()
                    i++
                }
            }
            // Minus one makes the result the last instant of clip index: the same trims give 2999
            // for index 1 but 6000 for the last clip.
            duration = if (index == clips.size - 1) duration else duration - 1
            return duration
        }

        /**
         * Sum of the full video durations up to and including index
         */
        fun durationUpTo(clips: List<MediaClip>, index: Int): Long {
            if (clips.isEmpty()) return 0
            var duration = 0L
            run {
                var i = 0; while (i < index + 1) {
                    // Uses the untrimmed video duration, not the trim.
                    duration += clips[i].videoInfo.getDuration()
                    i++;
                }
            }
            return duration
        }

        fun clipDuration(clips: List<MediaClip>, index: Int): Long {
            if (clips.isEmpty()) return 0
            if (index >= clips.size) return 0L
            return clips[index].trim.getDuration()
        }

        /**
         * Shrinks duration when themeCount copies of it would exceed themeDuration
         */
        fun clampDuration(duration: Long, scale: Long, themeDuration: Long, themeCount: Int): Long {
            var duration = duration
            if (themeCount * duration > themeDuration) {
                // Rescales by themeDuration/scale: duration 500, scale 2000, themeDuration 1500
                // and themeCount 4 give 375, truncated.
                duration = (themeDuration.toFloat() / scale * duration).toLong()
            }
            return duration
        }

        @JvmStatic
        fun ratio(scale: Float, width: Float, height: Float): Float {
            // Below 1, scale divides height first: width 1080 and height 1920 give 0.5625 at scale
            // 1 or more, and 0.28125 at scale 0.5.
            return width / if (scale >= 1) height else height / scale
        }
    }
}
