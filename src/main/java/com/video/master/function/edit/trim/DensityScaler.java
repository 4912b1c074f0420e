package com.video.master.function.edit.trim;

import android.content.Context;

public class DensityScaler {
    public static int dpToPx(Context context, int unit) {
        // Rounded. At an xdpi of 320, 10 units become 20 px.
        return Math.round(unit * getDensityRatio(context));
    }

    private static float getDensityRatio(Context context) {
        float ratioDpi = context.getResources().getDisplayMetrics().xdpi;
        // 160 dpi is the baseline for a ratio of 1.
        float densityRatio = ratioDpi / 160f;
        return densityRatio;
    }
}
