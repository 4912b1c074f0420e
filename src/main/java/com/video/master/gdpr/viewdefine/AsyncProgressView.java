/*
 * Builds, in code, a vertical centred layout of an indeterminate ProgressBar above a TextView.
 * startProgress spins the bar with an endless animator and stopProgress cancels it; the text can
 * be set at any time.
 */
package com.video.master.gdpr.viewdefine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress bar with a line of text below it, shown while consent is applied or data is
 * deleted.
 */
public class AsyncProgressView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView progressText;
    private ValueAnimator animator;

    public AsyncProgressView(Context context) {
        this(context, null);
    }

    public AsyncProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        addView(progressText);
    }

    public void setProgressText(CharSequence text) {
        progressText.setText(text);
    }

    public void startProgress() {
        // Cancelling any running animator first means repeated starts leave only one animator
        // turning the bar.
        stopProgress();
        // One full turn, 0 to 360 degrees, per second, at a steady rate, repeating until
        // stopProgress.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stopProgress() {
        if (animator != null) {
            // Cancel stops the updates and leaves the bar at its last angle; clearing the field
            // makes a second stop do nothing.
            animator.cancel();
            animator = null;
        }
    }
}
