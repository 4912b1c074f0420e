/*
 * Reads a few device and app values from the context, its display metrics and the default time
 * zone.
 */
package com.video.master.utils;

import android.content.Context;

import java.util.TimeZone;

/**
 * 设备与应用信息
 */
public class SystemInfo {

    public static int getVersionCode(Context context) {
        return ApkInfoUtils.getVersionCode(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Context context) {
        // Pixel width from the current display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 时区相对GMT的小时数，如东八区为8
     */
    public static int getGmtOffset() {
        // getOffset includes daylight saving at this moment. Integer division drops partial hours,
        // so +5:30 gives 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }
}
