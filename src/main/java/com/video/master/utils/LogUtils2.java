package com.video.master.utils;

import com.video.master.utils.log.DebugLog;

/**
 * Log entry point of some modules; hands on to {@link DebugLog}.
 */
public class LogUtils2 {

    public static void debug(String tag, String message) {
        DebugLog.debug(tag, message);
    }

    public static void e(String tag, String message) {
        DebugLog.error(tag, message);
    }
}
