// The subscribe SDK's logger: writes to logcat while enabled.
package com.cs.bd.subscribe.log;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "SubscribeSdk";
    /**
     * Starts false, so nothing reaches logcat until setLogEnabled(true) is called.
     */
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void verbose(String msg) {
        if (logEnabled) Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        if (logEnabled) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (logEnabled) Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        if (logEnabled) Log.w(TAG, msg);
    }

    /**
     * Exposes the same flag that gates every method here, so callers can skip building costly
     * messages.
     */
    public static boolean isDebug() {
        return logEnabled;
    }

    /** Joins the pieces into one debug line. */
    public static void log(Object... pieces) {
        // Returns before any string is built, so disabled logging costs no concatenation; a null
        // piece is appended as "null".
        if (!logEnabled) return;
        StringBuilder line = new StringBuilder();
        for (Object piece : pieces) {
            line.append(piece);
        }
        Log.d(TAG, line.toString());
    }
}
