// Stand-in for the maker's utility library (com.cs.bd.utils), which is not served by any registry.
package com.cs.bd.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Screen size and density, read from the system's display metrics. */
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

    public static int getOrientation() {
        return isLandScreen() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
