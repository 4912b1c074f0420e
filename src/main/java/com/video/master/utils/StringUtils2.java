package com.video.master.utils;

import com.video.master.application.WowApplication;

/**
 * 按id或名字取应用（当前语言）的字符串
 */
public class StringUtils2 {

    public static String getStringById(int resId) {
        return WowApplication.getApplication().getResources().getString(resId);
    }

    public static String getString(int resId) {
        return getStringById(resId);
    }

    /**
     * The id of the string resource with that name, or 0 when there is none.
     */
    public static int getStringResId(String name) {
        return WowApplication.getApplication().getResources()
                .getIdentifier(name, "string", WowApplication.getApplication().getPackageName());
    }
}
