// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util;

import android.util.Log;

/** Logcat output, on only after setShowLog(true). */
public class LogUtils {
    private static volatile boolean sShowLog;

    public static void setShowLog(boolean show) {
        sShowLog = show;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void v(String tag, String msg) {
        if (sShowLog) Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (sShowLog) Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        if (sShowLog) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Object extra) {
        if (sShowLog) Log.d(tag, msg + " " + extra);
    }

    public static void i(String tag, String msg) {
        if (sShowLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sShowLog) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sShowLog) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sShowLog) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sShowLog) Log.e(tag, String.valueOf(msg), tr);
    }
}
