/*
 * Scrolls a horizontal scroll view continuously by posting self-repeating messages to a
 * main-looper handler. Message 1000 moves forward and 1001 moves backward. Each tick scrolls by a
 * step derived from speedFactor and reposts itself after 1 ms until the StopCheck reports an edge.
 * setDirection starts or reverses the loop, stop cancels both messages, and state records which
 * loop is live.
 */
package com.video.master.function.track.scroll;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HorizontalScrollView;

import androidx.annotation.FloatRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * <pre>
 * {@link AutoScroller} provides auto scroll method for {@link #scrollView}.
 * {@link #speedFactor} controls the speed of auto scrolling.
 * </pre>
 */
@MainThread
public class AutoScroller implements Handler.Callback {

    private final Handler handler;
    private final HorizontalScrollView scrollView;
    private final StopCheck stopCheck;
    private int state = 0; // 0 = stop, 1 = forward, 2 = backward
    private int minStep = 8;
    private int maxStep = 50;
    private float speedFactor = 1.0f; // 0 ~ 1

    /**
     * Decides whether auto scrolling stops at the current scroll position.
     */
    public interface StopCheck {
        boolean isAtEdge(int scrollX, int scrollY);
    }

    public AutoScroller(HorizontalScrollView scrollView, StopCheck stopCheck) {
        this.scrollView = scrollView;
        this.stopCheck = stopCheck;
        // Bound to the main looper, so every tick runs on the UI thread; this class handles both
        // message codes.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Linear speed model: minStep ~ maxStep.
     */
    private int computeStep() {
        // Interpolates between 8 and 50 px per tick, e.g. speedFactor 0.5 gives 8 + 42 * 0.5 = 29
        // px; the cast truncates fractions.
        return (int) (minStep + (maxStep - minStep) * speedFactor);
    }

    /**
     * @param backward true to scroll backward, false to scroll forward
     */
    @UiThread
    public void setDirection(boolean backward) {
        if (backward) {
            if (state == 2) {
                return;
            }
            // Cancel the forward loop first so only one direction ticks; the hasMessages check
            // prevents a second chain of backward messages.
            handler.removeMessages(1000);
            if (!handler.hasMessages(1001)) {
                handler.sendEmptyMessage(1001);
            }
            state = 2;

        } else {
            if (state == 1) {
                return;
            }
            handler.removeMessages(1001);
            if (!handler.hasMessages(1000)) {
                handler.sendEmptyMessage(1000);
            }
            state = 1;
        }
    }

    public boolean isRunning() {
        return state != 0;
    }

    public void setSpeedFactor(@FloatRange(from = 0.0, to = 1.0) float speedFactor) {
        // Out-of-range values are clamped, so 1.7 becomes 1 and -0.2 becomes 0; the new speed
        // applies from the next tick.
        if (speedFactor < 0) {
            speedFactor = 0;
        }
        if (speedFactor > 1) {
            speedFactor = 1;
        }

        this.speedFactor = speedFactor;
    }

    @UiThread
    public void stop() {
        handler.removeMessages(1000);
        handler.removeMessages(1001);
        state = 0;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 1000) {
            scrollView.scrollBy(computeStep(), 0);
            if (!stopCheck.isAtEdge(scrollView.getScrollX(), scrollView.getScrollY())) {
                // Reaching an edge ends the loop and resets state to 0, so a later setDirection in
                // the same direction restarts it instead of returning early.
                handler.sendEmptyMessageDelayed(1000, 1);
            } else {
                state = 0;
            }
        } else if (msg.what == 1001) {
            scrollView.scrollBy(-computeStep(), 0);
            if (!stopCheck.isAtEdge(scrollView.getScrollX(), scrollView.getScrollY())) {
                handler.sendEmptyMessageDelayed(1001, 1);
            } else {
                state = 0;
            }
        }
        return true;
    }
}
