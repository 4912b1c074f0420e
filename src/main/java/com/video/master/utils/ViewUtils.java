package com.video.master.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * View helpers of the timeline tracks.
 */
public class ViewUtils {

    /** A short buzz when a dragged clip snaps or lands. */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }
}
