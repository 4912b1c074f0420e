/*
 * Extends HorizontalScrollView with pinch-scale detection, touch and scroll notifications, a touch
 * lock, and an AutoScroller governed by registered stop checks. Every touch passes through
 * dispatchTouchEvent. It notifies listeners on down, feeds the ScaleGestureDetector, and withholds
 * multi-pointer or scaling events from normal scrolling. The scale factor accumulates across
 * gestures and is kept only when the ScaleCallback accepts it.
 */
package com.video.master.function.track.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.video.master.utils.log.DebugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <pre>
 * Special {@link HorizontalScrollView} providing caller scale and scroll listener, and auto scroll functions.
 * </pre>
 */
public class EditHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {

        /**
         * Called on touch down event.
         */
        void onTouchStart();

        /**
         * Called on scroll view scrolled.
         */
        void onScrollChanged(int scrollX);

        /**
         * Called from {@link #onOverScrolled(int, int, boolean, boolean)}.
         */
        void onOverScroll(int scrollX);
    }

    /**
     * Receiving {@link ScaleGestureDetector} callback.
     */
    public interface ScaleCallback {
        boolean onScaleBegin();

        boolean onScale(float scaleFactor, ScaleGestureDetector detector);

        void onScaleEnd();
    }

    /**
     * Copy-on-write lists let checks and listeners be added or removed, even from inside a
     * callback, while they are iterated.
     */
    private final List<AutoScroller.StopCheck> stopChecks = new CopyOnWriteArrayList<>();
    private ScaleGestureDetector scaleDetector;
    private AutoScroller autoScroller;
    /**
     * Time the last pinch ended; onScaleBegin declines a pinch that starts within 50 ms of it.
     */
    private long lastScaleTime;
    /**
     * Set when a second pointer goes down and cleared only on down, up or cancel, so it stays true
     * until every finger is lifted.
     */
    private boolean multiTouch;
    private final List<ScrollListener> scrollListeners = new CopyOnWriteArrayList<>();
    private boolean touchLocked;
    /**
     * Running product of all detector factors the callback has accepted, starting at 1.
     */
    private float scaleFactor = 1.0f;
    private ScaleCallback scaleCallback;

    public EditHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupGestures();
    }

    private void setupGestures() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleCallback != null) {
                    // Apply this step's factor tentatively and undo it on refusal, e.g. 1.0 times
                    // 1.1 gives 1.1, and a refusal divides back to 1.0. With no callback the
                    // factor never changes.
                    float _scaleFactor = detector.getScaleFactor();
                    scaleFactor *= _scaleFactor;
                    boolean scale = scaleCallback.onScale(scaleFactor, detector);
                    if (!scale) {
                        scaleFactor /= _scaleFactor;
                    }
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if ((System.currentTimeMillis() - lastScaleTime) < 50) {
                    return false;
                }
                if (scaleCallback != null) {
                    return scaleCallback.onScaleBegin();
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                lastScaleTime = System.currentTimeMillis();
                if (scaleCallback != null) {
                    scaleCallback.onScaleEnd();
                }
            }
        });

        // Auto scrolling stops as soon as any registered check reports an edge; with no checks it
        // continues until stopAutoScroll is called.
        autoScroller = new AutoScroller(this, (scrollX, scrollY) -> {
            for (AutoScroller.StopCheck stopCheck : stopChecks) {
                final boolean atEdge = stopCheck.isAtEdge(scrollX, scrollY);
                if (atEdge) {
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        // While locked, events skip the listeners and scale detection and go straight to normal
        // scrolling; the up or cancel that clears the lock is itself delivered.
        if (touchLocked) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchLocked = false;
            }
            return super.dispatchTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouch = true;
            DebugLog.debug("ScaleDetectScrollView", "multi pointer detected.");

        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            for (ScrollListener scrollListener : scrollListeners) {
                scrollListener.onTouchStart();
            }
        }

        scaleDetector.onTouchEvent(ev);
        // Consuming these events without calling super keeps the view from scrolling while two
        // fingers are down or a pinch is in progress.
        if (scaleDetector.isInProgress() || ev.getPointerCount() > 1) {
            // ignore
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flings with half of the given velocity.
     */
    @Override
    public void fling(int velocityX) {
        // Integer division truncates toward zero, so a velocity of 4001 flings at 2000.
        super.fling(velocityX / 2);
    }

    /**
     * Add listener to receive scroll callbacks.
     */
    public void addScrollListener(@NonNull ScrollListener scrollListener) {
        // Duplicates are ignored, so a listener registered twice is still called once per event.
        if (!scrollListeners.contains(scrollListener)) {
            scrollListeners.add(scrollListener);
        }
    }

    /**
     * Set auto scroll direction, true for scroll backward, false for forward.
     */
    public void setAutoScrolling(boolean aBoolean) {
        // True scrolls backward (negative x) and false forward; repeating the current direction
        // does nothing.
        autoScroller.setDirection(aBoolean);
    }

    public boolean isAutoScrolling() {
        return autoScroller.isRunning();
    }

    /**
     * Auto scrolling speed from 0 to 1.
     */
    public void setAutoScrollSpeed(@FloatRange(from = 0.0, to = 1.0) float speed) {
        autoScroller.setSpeedFactor(speed);
    }

    /**
     * @return true if is scaling by user.
     */
    public boolean isScaling() {
        // Because multiTouch stays set until the final up, this reports scaling for the whole
        // multi-finger gesture, not only while the detector is active.
        return multiTouch || scaleDetector.isInProgress();
    }

    /**
     * Add {@link com.video.master.function.track.scroll.AutoScroller.StopCheck} control when auto scrolling stops.
     */
    public void addStopCheck(@NonNull AutoScroller.StopCheck check) {
        if (!stopChecks.contains(check)) {
            stopChecks.add(check);
        }
    }

    /**
     * Remove listener receiving scroll callbacks.
     */
    public void removeScrollListener(@NonNull ScrollListener scrollListener) {
        scrollListeners.remove(scrollListener);
    }

    /**
     * Lock touch event, {@link #touchLocked}.
     */
    public void lockTouch() {
        // The lock lasts until the next up or cancel event reaches dispatchTouchEvent.
        touchLocked = true;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        for (ScrollListener scrollListener : scrollListeners) {
            scrollListener.onOverScroll(scrollX);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener scrollListener : scrollListeners) {
            // Only the new horizontal offset is forwarded.
            scrollListener.onScrollChanged(l);
        }
    }

    /**
     * Stops auto scrolling.
     */
    public void stopAutoScroll() {
        autoScroller.stop();
    }

    /**
     * Remove stop check.
     */
    public void removeStopCheck(@NonNull AutoScroller.StopCheck check) {
        stopChecks.remove(check);
    }

    /**
     * Set the callback listening scale gestures.
     */
    public void setScaleGestureCallback(ScaleCallback scaleCallback) {
        this.scaleCallback = scaleCallback;
    }
}
