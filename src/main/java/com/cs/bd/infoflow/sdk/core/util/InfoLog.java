package com.cs.bd.infoflow.sdk.core.util;

import android.util.Log;

/** Log lines of the info flow's ad loading: the tag, then the message parts joined. */
public class InfoLog {

    public static void debug(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
