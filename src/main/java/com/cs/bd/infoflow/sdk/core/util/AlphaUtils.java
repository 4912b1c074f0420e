package com.cs.bd.infoflow.sdk.core.util;

import android.content.Context;
import android.graphics.Color;

/** Small sums of the floating views: colour alpha, finger distance, screen width. */
public class AlphaUtils {

    /** The colour with its own alpha scaled by alpha (0..1). */
    public static int applyAlpha(float alpha, int color) {
        float a = Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Math.round(Color.alpha(color) * a), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static float distance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
