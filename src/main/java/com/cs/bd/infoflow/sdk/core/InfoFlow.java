package com.cs.bd.infoflow.sdk.core;

import android.content.Context;

/** The info-flow SDK's entry: the host calls init once, and the SDK's services wait for it. */
public class InfoFlow {
    private static volatile boolean sInitialized;

    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }
}
