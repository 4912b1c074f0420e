package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Whether the user let the app draw over other apps. */
public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
