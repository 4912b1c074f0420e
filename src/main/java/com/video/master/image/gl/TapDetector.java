/*
 * Routes each MotionEvent to the callback by masked action. Other actions are ignored, including
 * extra-finger down/up and moves.
 */
package com.video.master.image.gl;

import android.view.MotionEvent;

/**
 * Reports the raw first-finger down and the last-finger up (or cancel) of each touch sequence.
 */
public class TapDetector {
    private final Callback callback;

    public TapDetector(Callback callback) {
        this.callback = callback;
    }

    public void onEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.onDown(event);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported as an up, so the callback always sees the sequence end.
            case MotionEvent.ACTION_CANCEL:
                callback.onUp(event);
                break;
            default:
                break;
        }
    }

    public interface Callback {
        void onDown(MotionEvent e);

        void onUp(MotionEvent e);
    }
}
