/*
 * Formats durations as text: under a minute as seconds with one decimal place, otherwise as an
 * mm:ss or hh:mm:ss timecode.
 */
package com.video.master.function.track.base;

import java.util.Locale;

/**
 * 时间编码
 */
@SuppressWarnings("WeakerAccess")
public class TimeFormatter {


    /**
     * 短时间格式格式化
     *
     * @param duration format short time
     * @return format result.
     */
    public static String formatShortTime(long duration) {
        if (duration < 100) {
            return "0.1s";
        } else if (duration < 60 * 1000) {
            int sec = (int) (duration / 1000);
            int ms = Math.round((duration - sec * 1000) / 100f);
            // Rounding can reach ten tenths, e.g. 1960 ms gives sec 1 and ms round(9.6)=10, which
            // carries over to "2.0s".
            if (ms == 10) {
                sec += 1;
                ms = 0;
            }
            return sec + "." + ms + "s";
        } else {
            // Whole seconds are passed, e.g. 75000 ms becomes 75 and then "01:15".
            return formatTimecode(duration / 1000);
        }
    }

    /**
     * @param seconds to format
     * @return 00:00
     */
    public static String formatTimecode(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        } else if (seconds < 60) {
            return String.format(Locale.US, "00:%02d", seconds % 60);
        } else if (seconds < 3600) {
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } else {
            // 3725 seconds gives "01:02:05".
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
    }
}
