/*
 * Converts dp to px with the system display density and rounds, e.g. 4 dp at density 2.75 gives 11
 * px.
 */
package com.video.master.base.adapter.animation;

import android.content.res.Resources;

/**
 * 动画位移用的dp与px换算（按屏幕密度）
 */
public class AnimationHelper {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
