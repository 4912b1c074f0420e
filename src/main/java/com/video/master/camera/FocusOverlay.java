/*
 * A transparent view that draws the focus symbol through a FocusRenderer: CameraController calls
 * showFocus on a tap, then setFocusResult when autofocus ends, and onDraw keeps asking for frames
 * while the renderer reports more to draw. Disabling focus also stops any symbol in progress. The
 * preview field only stores a controller for whoever reads it back.
 */
package com.video.master.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The transparent view over the camera preview that takes the focus taps and draws the focus
 * symbol where the camera focuses.
 */
public class FocusOverlay extends View {
    private final FocusRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private CameraController preview;

    public FocusOverlay(Context context) {
        this(context, null);
    }

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new FocusRenderer(context, this);
        renderer.setEnabled(true);
    }

    public void setPreview(CameraController preview) {
        this.preview = preview;
    }

    public CameraController getPreview() {
        return preview;
    }

    /** Starts the focus symbol at the given view point. */
    public void showFocus(int x, int y) {
        renderer.setCenter(x, y);
        renderer.start(0, System.currentTimeMillis());
        postInvalidate();
    }

    public void setFocusEnabled(boolean enabled) {
        renderer.setEnabled(enabled);
        if (!enabled) {
            renderer.stopFocus();
        }
        postInvalidate();
    }

    public void setFocusResult(boolean success) {
        // 1 marks success and 2 failure for the renderer.
        renderer.setResultState(success ? 1 : 2);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are refreshed each frame so a resized view draws at its current size.
        bounds.set(0, 0, getWidth(), getHeight());
        // A true result schedules another draw, so redraws continue until the renderer returns
        // false.
        if (renderer.draw(canvas, paint, bounds, false)) {
            postInvalidate();
        }
    }
}
