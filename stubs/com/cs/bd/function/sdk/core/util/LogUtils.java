// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.util;

import android.util.Log;

/** Logcat lines, on only after setEnable(true); extra arguments are appended. */
public class LogUtils {
    private static volatile boolean sEnable;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isShowLog() {
        return sEnable;
    }

    public static void d(String tag, String msg, Object... args) {
        if (sEnable) Log.d(tag, join(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        if (sEnable) Log.i(tag, join(msg, args));
    }

    private static String join(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
        }
        return sb.toString();
    }
}
