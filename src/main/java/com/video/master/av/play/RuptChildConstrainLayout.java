/*
 * A constraint layout that, while the flag is set, intercepts every touch so its children never
 * receive one.
 */
package com.video.master.av.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A constraint layout that keeps touches from its children while told to.
 */
public class RuptChildConstrainLayout extends ConstraintLayout {
    /**
     * False by default, so children get touches as usual.
     */
    private boolean needInterceptTouch;

    public RuptChildConstrainLayout(Context context) {
        super(context);
    }

    public RuptChildConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuptChildConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true also takes the rest of a gesture from a child that is already handling
        // it.
        return needInterceptTouch || super.onInterceptTouchEvent(ev);
    }
}
