/*
 * Makes a LinearLayout take every touch in its subtree for itself: it scales down on press and
 * back up on release, then clicks itself when the release animation ends. onInterceptTouchEvent
 * always returns true, so child views never receive touch events. Both animations are built anew
 * for each event.
 */
package com.video.master.function.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.video.master.R;

/**
 * 带缩放动画的LinearLayout
 */

public class ClickScaleLinearLayout extends LinearLayout {

    private Context context;

    public ClickScaleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Turns on the layout's own drawing, which a ViewGroup skips by default.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These are loaded again on every touch event, MOVE included. setFillAfter keeps the view
        // at each animation's end scale once it finishes.
        Animation downAnimation = AnimationUtils.loadAnimation(context, R.anim.button_down_scale);
        Animation upAnimation = AnimationUtils.loadAnimation(context, R.anim.button_up_scale);
        downAnimation.setFillAfter(true);
        upAnimation.setFillAfter(true);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startAnimation(downAnimation);
                break;
            case MotionEvent.ACTION_UP:
                // Any release ends in performClick, including one outside the bounds. CANCEL falls
                // to the default branch and starts no animation.
                startAnimation(upAnimation);
                break;
            default:
                break;
        }
        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends whole gestures to this layout's onTouchEvent instead of
        // to its children.
        return true;
    }
}
