/*
 * Checks for a large display and provides integer helpers for powers of two and clamping.
 */
package com.video.master.image.gl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static boolean isLargeDisplay(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Either dimension above 2048 pixels counts as large.
        return displayMetrics.heightPixels > 2048 || displayMetrics.widthPixels > 2048;
    }

    public static int log2Ceil(float x) {
        int n = 0;

        // The loop finds the smallest n with 2^n >= x, capped at 31. An input of 5 stops at 3,
        // since 8 >= 5, and any x of 1 or less gives 0.
        while(n < 31) {
            if(1 << n >= x) {
                break;
            }

            ++n;
        }

        return n;
    }

    /**
     * max is tested first, so if min exceeds max, a value above max still returns max.
     */
    public static int clamp(int x, int min, int max) {
        return x > max?max:(x < min?min:x);
    }

    public static int log2Floor(float x) {
        int n = 0;

        // 1073741824 >> (30 - n) equals 2^n, and the loop counts the powers not exceeding x. The
        // result is the largest n with 2^n <= x: 5 gives 2, and x below 1 gives -1.
        while(n < 31 && 1073741824 >> 30 - n <= x) {
            ++n;
        }

        return n - 1;
    }
}
