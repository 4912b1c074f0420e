/*
 * Feeds each touch event to three detectors: a platform GestureDetector, a ScaleGestureDetector
 * and a TapDetector. What they recognise is relayed to one GestureCallback, mostly as plain
 * coordinates. Every MotionEvent of a stream must reach onTouchEvent, because the platform
 * detectors track gesture state across events.
 */
package com.video.master.image.gl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureHandler {
    private final GestureCallback listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final TapDetector tapDetector;

    public GestureHandler(Context context, GestureCallback gestureCallback) {
        this.listener = gestureCallback;
        // A null handler ties the detector to the calling thread's Looper. Because GestureListener
        // extends SimpleOnGestureListener, double-tap callbacks are enabled too.
        gestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        tapDetector = new TapDetector(new TapListener());
    }

    public void onTouchEvent(MotionEvent event) {
        // Return values are ignored and every event reaches all three detectors, so one gesture
        // can reach the callback through more than one of them.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        tapDetector.onEvent(event);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public ScaleListener() {
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            GestureHandler.this.listener.onScaleEnd();
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous scale event, not to the start of the
            // pinch.
            return GestureHandler.this.listener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The callback's answer decides whether the detector goes on reporting this pinch.
            return GestureHandler.this.listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return GestureHandler.this.listener.onDoubleTap(e.getX(), e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The raw events are passed through with velocities in pixels per second.
            return GestureHandler.this.listener.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the step since the last scroll event, taken as previous
            // minus current. The totals are current minus the down event e1, so a rightward drag
            // gives a negative step and a positive total: moving from x 100 to 130 gives totalX
            // 30.
            return GestureHandler.this.listener.onScroll(distanceX, distanceY, e2.getX() - e1.getX(), e2.getY() - e1.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This fires on every quick tap, including the first tap of a double tap.
            return GestureHandler.this.listener.onSingleTapUp(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the double-tap timeout passes with no second tap.
            return GestureHandler.this.listener.onSingleTapConfirmed(e.getX(), e.getY());
        }
    }

    private class TapListener implements TapDetector.Callback {

        public TapListener() {
        }

        @Override
        public void onUp(MotionEvent e) {
            // The event itself is not forwarded; the callback only learns that a release happened.
            GestureHandler.this.listener.onUp();
        }

        @Override
        public void onDown(MotionEvent e) {
            GestureHandler.this.listener.onDown(e.getX(), e.getY());
        }
    }

    /**
     * The boolean results go back to the platform detectors as their listener return values.
     */
    public interface GestureCallback {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(float distanceX, float distanceY, float totalX, float totalY);

        boolean onSingleTapConfirmed(float x, float y);

        boolean onSingleTapUp(float x, float y);

        boolean onDoubleTap(float x, float y);

        void onDown(float x, float y);

        void onUp();

        boolean onScale(float focusX, float focusY, float scaleFactor);

        boolean onScaleBegin(float focusX, float focusY);

        void onScaleEnd();
    }

}
