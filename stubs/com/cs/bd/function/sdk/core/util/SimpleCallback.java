// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), of which the first commit holds no file.
package com.cs.bd.function.sdk.core.util;

public class SimpleCallback {
    /** Calls back with no value (null). */
    public static <T> void call(Callback<T> callback) {
        if (callback != null) {
            callback.onCall(null);
        }
    }
}
