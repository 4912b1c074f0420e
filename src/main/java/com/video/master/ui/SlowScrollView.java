/*
 * A ScrollView whose flings start at half the finger's vertical velocity, so inertial scrolling
 * travels less far.
 */
package com.video.master.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 惯性滑动减半的ScrollView
 */
public class SlowScrollView extends ScrollView {

    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocityY) {
        // Integer division truncates toward zero, so -1001 becomes -500.
        super.fling(velocityY / 2);
    }
}
