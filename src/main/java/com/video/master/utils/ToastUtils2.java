/*
 * Shows short and long toasts through the application context. The overloads take text or a string
 * resource, and all of them end in the CharSequence show, except showErrorToast.
 */
package com.video.master.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时Toast
 */
public class ToastUtils2 {

    public static void show(Context context, CharSequence text) {
        // The toast gets the application context rather than the caller's context, so the caller's
        // context is not held while the toast is on screen.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        // The resource is turned into text with the caller's context before it is shown.
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    /** A failure the user should notice, shown for the long duration. */
    public static void showErrorToast(Context context, CharSequence text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }
}
