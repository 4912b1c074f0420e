package com.video.master.function.edit.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A playback seek bar over the whole timeline whose progress stays inside a range set with
 * setRange (such as the trimmed part of a video).
 */
public class GlobalSeekBar extends AppCompatSeekBar {
    private int rangeStart;
    private int rangeEnd = Integer.MAX_VALUE;

    public GlobalSeekBar(Context context) {
        super(context);
    }

    public GlobalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        setProgress(getProgress());
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(Math.max(rangeStart, Math.min(rangeEnd, progress)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        setProgress(getProgress());
        return handled;
    }
}
