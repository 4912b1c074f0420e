package com.cs.bd.infoflow.sdk.core.util;

import android.util.Log;

/** Log lines of the info flow's ad loading. */
public class InfoLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
