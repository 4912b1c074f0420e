/*
 * Keeps a clamped fraction and on each redraw fills that share of the width, from the left, with
 * half-transparent white.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The download bar behind a progress button: the part of its width given by the progress (a
 * fraction, 0 to 1) is filled.
 */
public class ProgressLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the fill is never painted.
        setWillNotDraw(false);
        paint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.4 fills the whole width, -0.2 nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width 300 and progress 0.4 fill the left 120 px; children are drawn after onDraw, so
        // they appear above the fill.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
