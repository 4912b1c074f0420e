/*
 * Converts dp to pixels using the system density, with no Context needed. For example, 10 dp at
 * density 2.75 gives 27.5, which rounds to 28.
 */
package com.video.master.utils;

import android.content.res.Resources;

/**
 * dp换算（按系统屏幕密度，不需要Context）
 */
public class DensityUtils2 {

    public static int dpToPx(float dp) {
        return Math.round(dpToPxFloat(dp));
    }

    public static float dpToPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
