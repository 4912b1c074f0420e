// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DrawUtils {
    public static float sDensity;
    public static int sWidthPixels;
    public static int sHeightPixels;

    static {
        resetDensity(null);
    }

    public static void resetDensity(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        sDensity = dm.density;
        sWidthPixels = dm.widthPixels;
        sHeightPixels = dm.heightPixels;
    }

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }

    public static boolean isLandScreen() {
        return sWidthPixels > sHeightPixels;
    }
}
