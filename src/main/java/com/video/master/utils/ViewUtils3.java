package com.video.master.utils;

import android.graphics.RectF;
import android.view.View;

/** Geometry of views. */
public class ViewUtils3 {

    /** The view's own area, from (0, 0) to its width and height. */
    public static RectF getViewRect(View view) {
        return new RectF(0, 0, view.getWidth(), view.getHeight());
    }
}
