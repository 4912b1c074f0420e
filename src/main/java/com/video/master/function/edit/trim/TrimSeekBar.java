/*
 * Seek bar whose public progress is offset by startPoint, so callers use absolute positions while
 * the base bar stores progress relative to that start. The constructor also builds an animator
 * that pulses the thumb's alpha.
 */
package com.video.master.function.edit.trim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TrimSeekBar extends AppCompatSeekBar {
    private int startPoint;
    private int endPoint;
    private ValueAnimator pulseAnimator;

    public TrimSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPulseAnimator();
    }

    private void setupPulseAnimator() {
        // Alpha rises from 120 to 255 over 600 ms and falls back, repeating without end; each
        // frame sets the thumb alpha and redraws.
        pulseAnimator = ValueAnimator.ofInt(120, 255);
        pulseAnimator.setDuration(600);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                getThumb().setAlpha(alpha);
                invalidate();
            }
        });
    }

    public int getEndPoint() {
        return endPoint;
    }

    @Override
    public synchronized int getProgress() {
        // Adds startPoint back to the stored value; stored 5 with startPoint 20 returns 25.
        int progress = super.getProgress();
        return progress + startPoint;
    }

    public int getStartPoint() {
        return startPoint;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Inverse of getProgress: absolute 25 with startPoint 20 stores 5.
        super.setProgress((progress - startPoint));
    }
}
