package com.video.master.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

    /** The height of the system bar at the top of the screen, which a full-screen preview also covers. */
    public static int getTitleBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }
}
