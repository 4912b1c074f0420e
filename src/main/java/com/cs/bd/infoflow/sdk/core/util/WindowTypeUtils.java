package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/** The window type that a view floating over other apps may use on this system. */
public class WindowTypeUtils {

    @SuppressWarnings("deprecation")
    public static int getWindowType(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
