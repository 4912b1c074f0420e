/*
 * Pairs the surface callbacks with access to the backing view and its SurfaceHolder.
 */
package com.video.master.function.materialstore.widget;

import android.view.SurfaceHolder;
import android.view.View;

public interface SurfaceHost extends SurfaceCallback {

    View getView();

    SurfaceHolder getHolder();
}
