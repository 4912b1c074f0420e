package com.video.master.utils;

import java.util.Locale;

/**
 * 时间文本
 */
public class TimeUtils2 {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 毫秒 -> "分:秒.十分之一秒"，如 83450 -> "01:23.4"
     */
    public static String formatMinutesSecondsTenths(long millis) {
        long tenths = millis / 100;
        return String.format(Locale.US, "%02d:%02d.%d", tenths / 600, (tenths / 10) % 60, tenths % 10);
    }

    /**
     * 毫秒 -> "分:秒"，如 83450 -> "01:23" (its callers pass a player's position and a clip's length)
     */
    public static String formatElapsed(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
