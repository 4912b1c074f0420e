/*
 * Pairs a view with a MotionEvent in public fields so both travel together as one object.
 */
package com.video.master.function.gesture.event;

import android.view.MotionEvent;
import android.view.View;

public class TouchEventHolder {
    public View view;
    public MotionEvent event;

    public TouchEventHolder(View view, MotionEvent event) {
        this.view = view;
        this.event = event;
    }
}
