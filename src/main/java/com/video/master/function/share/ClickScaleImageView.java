/*
 * Makes an image view shrink on touch down and grow back on release, and fires its click only once
 * the grow-back animation ends. Each down and up is passed first to an optional TouchListener. If
 * the view is not clickable, it turns down the gesture at ACTION_DOWN, after the listener has
 * already been told. A release outside the view's bounds, or a cancel, clears the animation and
 * does not click.
 */
package com.video.master.function.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.video.master.R;

/**
 * 带缩放动画的ImageView
 */

public class ClickScaleImageView extends AppCompatImageView {

    private Context context;
    private Animation downAnimation;
    private Animation upAnimation;

    /**
     * Optional; while it is null, touches only animate the view.
     */
    private TouchListener touchListener;

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    public ClickScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        downAnimation = AnimationUtils.loadAnimation(context, R.anim.button_down_scale);
        upAnimation = AnimationUtils.loadAnimation(this.context, R.anim.button_up_scale);
        // performClick is called only from here, so click listeners run after the scale-back
        // animation finishes rather than at the moment of release.
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ClickScaleImageView.this.performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (null != touchListener){
                    touchListener.onTouchDown();
                }
                // Returning false on DOWN turns down the whole gesture, so this view gets no UP
                // for it, but touchListener.onTouchDown has already run.
                if (isClickable() == false) {
                    return false;
                }
                startAnimation(downAnimation);
                break;
            case MotionEvent.ACTION_UP:
                if (null != touchListener){
                    touchListener.onTouchUp();
                }
                // The click follows the scale back, for a release on the view only.
                if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
                    startAnimation(upAnimation);
                } else {
                    // Release outside the bounds, e.g. width 100 and getX() 120: the shrink is
                    // dropped and no click follows.
                    clearAnimation();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearAnimation();
                break;
        }
        // Every other action, MOVE included, is consumed too, so the gesture stays with this view.
        return true;

    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
