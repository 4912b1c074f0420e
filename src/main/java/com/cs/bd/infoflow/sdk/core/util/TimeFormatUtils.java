package com.cs.bd.infoflow.sdk.core.util;

import java.util.Locale;

/** Play times as the player shows them. */
public class TimeFormatUtils {

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int seconds) {
        int s = Math.max(0, seconds);
        int h = s / 3600;
        int m = s / 60 % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s % 60)
                : String.format(Locale.US, "%d:%02d", m, s % 60);
    }

    /** A length in seconds, the same way. */
    public static String formatDuration(int seconds) {
        return formatTime(seconds);
    }
}
