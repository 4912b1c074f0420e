/*
 * Drives a press-to-sink effect for any View that implements ZoomTarget. A touch down starts a
 * Scroller towards maxDepth and a release starts one back to zero. Each computeScroll step turns
 * the scroller's x value into a Camera z translation about a pivot, and drawZoomed applies the
 * resulting Matrix around the target's base draw. The scroller's x axis only carries the depth
 * value; no content actually scrolls.
 */
package com.video.master.common.ui.zoom;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

public class ZoomHelper {
    /**
     * Package-visible and changed through setZoomEnabled; when false, handleTouch starts no
     * animation but still forwards every event.
     */
    boolean zoomEnabled;
    private Camera camera;
    /**
     * Latest depth read from the scroller and the start point of the next animation, so a press
     * during a return continues from the current depth.
     */
    private int currentX;
    /**
     * Depth reached on a press, in Camera z units; defaults to 50, and setMaxDepth accepts 0 to
     * 1000.
     */
    private int maxDepth;
    private Matrix matrix;
    private int pivotX;
    /**
     * Not set true anywhere in this class, so updatePivot always recentres.
     */
    private boolean pivotLocked;
    private int pivotY;
    private Scroller scroller;
    private final ZoomTarget target;

    public ZoomHelper(ZoomTarget target) {
        this.maxDepth = 50;
        this.pivotLocked = false;
        this.zoomEnabled = true;
        // The target must be a View because the helper invalidates it and takes its context.
        // setWillNotDraw(false) makes layouts call draw, which the matrix depends on.
        if (View.class.isInstance(target)) {
            this.target = target;
            getView().setWillNotDraw(false);
            this.camera = new Camera();
            this.matrix = new Matrix();
            // The overshooting interpolator makes the depth briefly pass its target before
            // settling.
            this.scroller = new Scroller(getView().getContext(), new OvershootInterpolator());
            return;
        }
        throw new IllegalArgumentException("view is not a View - -b, you know what I mean, don't you?");
    }

    /**
     * The camera is saved and restored around each call, so z is an absolute depth, not added to
     * the last one. Pre- and post-translating by the pivot keeps the pivot point fixed while the
     * rest of the content moves towards it as z grows.
     */
    private void applyDepth(float z) {
        Camera camera = this.camera;
        Matrix matrix = this.matrix;
        camera.save();
        camera.translate(0.0f, 0.0f, z);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-this.pivotX, -this.pivotY);
        matrix.postTranslate(this.pivotX, this.pivotY);
    }

    private View getView() {
        return (View) this.target;
    }

    
    public void updateScroll() {
        // computeScrollOffset returns false once the animation finishes; from then on the matrix
        // keeps its last depth and no more invalidates are requested.
        if (this.scroller.computeScrollOffset()) {
            this.currentX = this.scroller.getCurrX();
            applyDepth((float) this.currentX);
            getView().invalidate();
        }
    }

    
    /**
     * concat adds the matrix to the canvas's existing transform, and save/restore limits it to
     * this draw; before any touch the matrix is identity, so content draws unchanged.
     */
    public void drawZoomed(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        this.target.drawSuper(canvas);
        canvas.restore();
    }

    public int getMaxDepth() {
        return this.maxDepth;
    }

    
    /**
     * oldw and oldh are not used; integer division means a width of 301 gives a pivotX of 150.
     */
    protected void updatePivot(int w, int h, int oldw, int oldh) {
        if (!this.pivotLocked) {
            this.pivotX = w / 2;
            this.pivotY = h / 2;
        }
    }

    
    /**
     * Returns whatever the target's base touch handling returns, so that handling decides whether
     * the rest of the gesture is delivered.
     */
    public boolean handleTouch(MotionEvent event) {
        if (this.zoomEnabled) {
            // Every event still goes to the target's own handler.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    scrollToMaxDepth();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    scrollBack();
                    break;
            }
        }
        return this.target.touchSuper(event);
    }

    /**
     * Replaces the overshooting scroller with a decelerating one; any running animation is dropped
     * while currentX keeps its last value.
     */
    public void resetScroller() {
        this.scroller = new Scroller(getView().getContext(), new DecelerateInterpolator());
    }

    public void setMaxDepth(int maxDepth) {
        // For example, 1001 or -1 throws IllegalArgumentException; a new value affects the next
        // press, not an animation already running.
        if (maxDepth > 1000 || maxDepth < 0) {
            throw new IllegalArgumentException("don't do this...");
        }
        this.maxDepth = maxDepth;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void scrollBack() {
        // Animates from the current depth back to 0; from a depth of 30 the delta is -30.
        this.scroller.startScroll(this.currentX, 0, 0 - this.currentX, 0);
        getView().invalidate();
    }

    public void scrollToMaxDepth() {
        // The delta is taken from currentX, so pressing at depth 20 with maxDepth 50 animates by
        // 30 instead of restarting from zero.
        this.scroller.startScroll(this.currentX, 0, this.maxDepth - this.currentX, 0);
        getView().invalidate();
    }

    /**
     * Gives the helper the target's base-class draw and touch handling; calling the view's own
     * draw or onTouchEvent would loop back into the helper.
     */
    public interface ZoomTarget {
        void drawSuper(Canvas canvas);

        boolean touchSuper(MotionEvent motionEvent);
    }
}
