package com.cs.bd.infoflow.sdk.core.util;

/** Calls a listener when there is one. */
public class ListenerUtil {

    public static <T> void invoke(Callback2<T> listener, T data) {
        if (listener != null) {
            listener.onCall(data);
        }
    }

    public static void notifyClick(Callback2<Void> listener) {
        invoke(listener, null);
    }
}
