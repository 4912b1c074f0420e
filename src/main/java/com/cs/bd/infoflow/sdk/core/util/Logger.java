/*
 * Thin wrappers over android.util.Log. The varargs methods join their parts with no separator, so
 * callers add their own spaces. log and debug both write at debug level.
 */
package com.cs.bd.infoflow.sdk.core.util;

import android.util.Log;

/** Debug log lines: the tag, then the message parts joined. */
public class Logger {

    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /**
     * Each part is appended through String.valueOf, so a null part shows as "null". For example,
     * ("read: ", "a.txt") gives "read: a.txt".
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
