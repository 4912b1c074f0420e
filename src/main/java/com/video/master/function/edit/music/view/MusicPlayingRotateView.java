/*
 * Turns the music disc while the music plays, using one rotation animator that is made on first
 * use. stopRotate pauses the animator and startRotate resumes it, so the disc goes on from the
 * angle where it stopped. Leaving the window cancels it.
 */
package com.video.master.function.edit.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/** The playing music's disc: it turns while the music plays. */
public class MusicPlayingRotateView extends AppCompatImageView {
    private ObjectAnimator animator;

    public MusicPlayingRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotate() {
        if (animator == null) {
            // One full turn every 4000 ms at a steady speed, repeating with no end.
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(4000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        // A paused animator is resumed at its angle. A fresh or cancelled one is started from 0°.
        // A running one is left alone, so repeated calls do not restart the turn.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRotate() {
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Cancelling stops the endless animator once the view is gone. A later startRotate
            // starts the turn again from 0°.
            animator.cancel();
        }
    }
}
