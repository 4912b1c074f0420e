/*
 * Converts density-independent units to whole pixels, scaling by the display's dpi relative to the
 * 160 dpi baseline.
 */
package com.video.master.function.edit.trim;

import android.content.Context;

public class DensityScaler {
    public static int dpToPx(Context context, int unit) {
        // Rounded. At a density of 320 dpi, 10 units become 20 px.
        return Math.round(unit * getDensityRatio(context));
    }

    private static float getDensityRatio(Context context) {
        float ratioDpi = context.getResources().getDisplayMetrics().densityDpi;
        // At the 160 dpi baseline the ratio is 1, so one unit equals one pixel.
        float densityRatio = ratioDpi / 160f;
        return densityRatio;
    }
}
