/*
 * Draws an animated focus symbol onto a caller's canvas from a status code and timestamps, with
 * every accessor synchronized so that the drawing thread and other threads share one state. Status
 * 3 means done. start sets the status and focus time, and only status 0 also records the animation
 * start time. Each status change asks the overlay to redraw. draw returns true only when it
 * actually drew a frame, and false when disabled, done, or past its time windows.
 */
package com.video.master.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.OvershootInterpolator;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

public class FocusRenderer {
    private static int animationDuration = 500;
    private long startTime;
    private int resultState;

    private long touchStartTime;
    private boolean enabled;

    private boolean centered;
    private int centerX;
    private int centerY;

    private long focusTime;
    private int status;
    private Bitmap bitmap;
    private Rect srcRect;
    private RectF dstRect;
    private int radius;
    private int offset;
    private OvershootInterpolator interpolator;
    private FocusOverlay overlay;

    /**
     * Starts in status 3 (done), so nothing is drawn until start is called. Sizes are converted
     * from dp, and srcRect covers the whole decoded bitmap.
     */
    public FocusRenderer(Context context, FocusOverlay overlay) {
        this.centered = false;
        this.centerX = 0;
        this.centerY = 0;
        this.focusTime = -1;
        this.status = 3;
        this.srcRect = new Rect(0, 0, 0, 0);
        this.dstRect = new RectF(0, 0, 0, 0);
        this.radius = 0;
        int padding = DensityUtils.dpToPx(context, 40);
        this.offset = DensityUtils.dpToPx(context, 15);
        int barHeight = DensityUtils.dpToPx(context, 2);
        int barWidth = DensityUtils.dpToPx(context, 3);
        int barLength = DensityUtils.dpToPx(context, 8);
        this.radius = DensityUtils.dpToPx(context, 32);
        this.interpolator = new OvershootInterpolator();
        this.overlay = overlay;
        this.bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.video_focus_symbol);
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Only statuses 1 and 2 move to done. Status 0 keeps running until its hold time ends.
     */
    public synchronized void stopFocus() {
        if (status == 1 || status == 2) {
            setStatus(3);
        }

    }

    public synchronized boolean draw(Canvas canvas, Paint paint, Rect rect, boolean isDoubleTap) {
        if (!isEnabled()) {
            return false;
        }
        if (isDone()) {
            return false;
        }
        long tempTime = System.currentTimeMillis();
        long delta = tempTime - focusTime;
        // touchStartTime marks when a double-tap sequence began and is reset to 0 as soon as a
        // call arrives without the double-tap flag.
        if (isDoubleTap && touchStartTime == 0) {
            touchStartTime = tempTime;
        } else if (!isDoubleTap && touchStartTime != 0) {
            touchStartTime = 0;
        }
        // Skips drawing once the hold has ended, more than 500 ms have passed since focusTime, and
        // no double tap has started after the focus time.
        if (!isHolding() && delta > animationDuration && (!isDoubleTap || focusTime <= touchStartTime)) {
            return false;
        }
        canvas.save();
        int cx, cy;
        // Uses the stored center when centered is set, otherwise the middle of rect, measured
        // relative to rect's own origin.
        if (centered) {
            cx = centerX;
            cy = centerY;
        } else {
            cx = rect.width() / 2;
            cy = rect.height() / 2;
        }
        // Measured from startTime, which only start(0, ...) updates, so the symbol stops drawing
        // 800 ms after the last status-0 start.
        long changeTime = tempTime - startTime;
        long max = 800;
        if (changeTime > max) {
            canvas.restore();
            return false;
        }
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float scale = 1;
        int initScaleInterval = 500;
        // During the first 500 ms the scale follows the overshoot curve, which rises past 1 before
        // settling. For example, 250 ms passes 0.5 into the interpolator. After 500 ms the scale
        // stays at 1.
        if (changeTime < initScaleInterval) {
            scale = interpolator.getInterpolation((float) changeTime / initScaleInterval);
        }
        // A square of side 2*radius*scale (radius is 32 dp) centered on (cx,cy) and shifted by
        // rect's left and top into canvas coordinates.
        dstRect.set(cx - radius * scale + rect.left, cy - radius * scale + rect.top,
                cx + radius * scale + rect.left, cy + radius * scale + rect.top);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        canvas.restore();
        return true;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized int getResultState() {
        return resultState;
    }

    public synchronized boolean isCentered() {
        return centered;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized boolean isDone() {
        return status == 3;
    }

    /**
     * True only in status 0 and within 5000 ms of startTime.
     */
    public synchronized boolean isHolding() {
        if (status == 0) {
            long delta = System.currentTimeMillis() - startTime;
            long HOLD_TIME = 5000;
            return (delta < HOLD_TIME);
        }
        return false;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Statuses other than 0 keep the previous startTime, so their animation timing continues from
     * the last status-0 start.
     */
    public synchronized void start(int status, long timeOrNew) {
        if (status == 0)
            startTime = System.currentTimeMillis();
        this.focusTime = timeOrNew;
        setStatus(status);
    }

    public synchronized void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * Uses postInvalidate, which lets a status change from any thread trigger an overlay redraw.
     */
    public synchronized void setStatus(int status) {
        this.status = status;
        if (overlay != null)
            overlay.postInvalidate();
    }

    public synchronized void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public synchronized void setCentered(boolean value) {
        this.centered = value;
    }
}
