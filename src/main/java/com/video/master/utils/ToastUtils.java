package com.video.master.utils;

import android.content.Context;

/**
 * Toast entry of older screens; hands on to {@link ToastUtils2}.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        ToastUtils2.show(context, text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils2.show(context, resId);
    }
}
