/*
 * Adapts a SurfaceView to SurfaceHost. It returns the view itself and its holder, and ignores all
 * three surface callbacks.
 */
package com.video.master.function.materialstore.widget;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceViewWrapper implements SurfaceHost {
    private SurfaceView surfaceView;

    public SurfaceViewWrapper(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override public View getView() {
        return surfaceView;
    }

    @Override public SurfaceHolder getHolder() {
        // The holder is fetched from the view on each call rather than stored.
        return surfaceView.getHolder();
    }

    /**
     * All three callbacks are empty, so a player driving this host gets no per-surface reaction
     * from it.
     */
    @Override public void onSurfaceCreated(PlayerController controller) {
    }

    @Override public void onSurfaceChanged(PlayerController controller) {
    }

    @Override public void onSurfaceDestroyed(PlayerController controller) {
    }
}
