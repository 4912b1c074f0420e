/*
 * Turns raw touches on a view into swipe, tap and press callbacks. onTouch feeds every event to a
 * GestureDetector, whose listener checks flings and forwards to the abstract methods that
 * subclasses implement.
 */
package com.video.master.function.shot.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureCallbacks());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onTap(int x, int y);

    public abstract void onPress(int x, int y);

    private final class GestureCallbacks extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * A fling counts as a swipe only if horizontal travel beats vertical, exceeds 100 px, and
         * its x velocity exceeds 100 px per second. For example, dx = 150, dy = 40, vx = 300 gives
         * onSwipeRight; the sign of dx picks the side.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean hasEvent = true;
            float distanceX = event2.getX() - event1.getX();
            float distanceY = event2.getY() - event1.getY();
            if (Math.abs(distanceX) <= Math.abs(distanceY)
                    || Math.abs(distanceX) <= SWIPE_THRESHOLD
                    || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD) {
                hasEvent = false;
            } else if (distanceX > 0) {
                SwipeTouchListener.this.onSwipeRight();
            } else {
                SwipeTouchListener.this.onSwipeLeft();
            }
            return hasEvent;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            SwipeTouchListener.this.onTap(Math.round(event.getRawX()), Math.round(event.getRawY()));
            return true;
        }

        /**
         * Returning true here keeps the detector tracking the gesture. onPress therefore fires on
         * every touch-down, including ones that later become taps or swipes, with raw screen
         * coordinates.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            SwipeTouchListener.this.onPress(Math.round(event.getRawX()), Math.round(event.getRawY()));
            return true;
        }
    }
}
