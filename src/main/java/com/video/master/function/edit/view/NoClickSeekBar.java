/*
 * A seek bar that starts a drag only when the press lands on the thumb. A press anywhere else on
 * the track is ignored instead of jumping the progress there. The thumb drawable is recorded in
 * setThumb, and onTouchEvent checks presses against its current bounds. An accepted press also
 * reports the progress at that moment to the selection listener.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NoClickSeekBar extends AppCompatSeekBar {
    private SeekBarSelectListener selectListener;
    private Drawable thumb;
    private int invalidTouchRange;

    public NoClickSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public NoClickSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The width is read from the thumb's current bounds, so it reflects the last layout.
     */
    public int getThumbWidth() {
        return thumb.getBounds().right - thumb.getBounds().left;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Horizontally, the thumb bounds are widened by invalidTouchRange on each side;
            // vertically they are not. With thumb bounds 40 to 80 and a range of 20, x = 30 is
            // accepted and x = 10 is rejected. Returning false for a down event means the bar gets
            // no further events from that gesture.
            if (event.getX() >= thumb.getBounds().left - invalidTouchRange &&
                    event.getX() <= thumb.getBounds().right + invalidTouchRange &&
                    event.getY() <= thumb.getBounds().bottom &&
                    event.getY() >= thumb.getBounds().top
            ) {
                if (selectListener != null) {
                    selectListener.onProgressSelected(getProgress());
                }
                return super.onTouchEvent(event);
            }
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Sets the extra pixels added to each side of the thumb's hit area. Only the horizontal hit
     * area grows.
     */
    public void setInvaildTouchRange(int invalidTouchRange) {
        this.invalidTouchRange = invalidTouchRange;
    }

    public void setSeekBarSelectListener(SeekBarSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }

    public interface SeekBarSelectListener {
        void onProgressSelected(int progress);
    }
}
