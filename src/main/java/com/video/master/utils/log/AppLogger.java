package com.video.master.utils.log;

/**
 * Log entry of the ad and GDPR modules; hands on to {@link DebugLog}.
 */
public class AppLogger {

    public static void debug(String tag, String message) {
        DebugLog.debug(tag, message);
    }

    public static void info(String tag, String message) {
        DebugLog.info(tag, message);
    }

    public static void warn(String tag, String message) {
        DebugLog.warn(tag, message);
    }

    public static void log(String tag, String message) {
        DebugLog.debug(tag, message);
    }
}
