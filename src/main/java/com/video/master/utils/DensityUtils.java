package com.video.master.utils;

import android.content.Context;

/**
 * dp/sp与px换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** A dimension resource in whole pixels. */
    public static int dimenPixels(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of one cell of a grid of columns across the screen, with spacingDp between cells. */
    public static int getGridItemSize(Context context, float spacingDp, int columns) {
        return (getScreenWidth(context) - dp2px(context, spacingDp) * (columns - 1)) / columns;
    }

    /** Height of the system status bar, from the platform's dimension; 0 when it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 平板等大屏：最短边不小于600dp
     */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
