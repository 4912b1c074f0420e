/*
 * Shows the recording time as white text with a red dot in its left padding, which the constructor
 * widens by 0.9 of the text size to make room. The blink Runnable flips dotShown every 500 ms and
 * reposts itself while blinking is true, and setBlinking cancels any pending toggle before
 * scheduling a new one.
 */
package com.video.master.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The recording time, with a red dot before it that blinks (once a second) while recording.
 */
public class RedDotView extends AppCompatTextView {
    /**
     * Half a period: the dot is on for 500 ms, then off for 500 ms.
     */
    private static final long BLINK_INTERVAL_MS = 500;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean blinking;
    private boolean dotShown = true;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            dotShown = !dotShown;
            invalidate();
            // The flag is checked after toggling, so once blinking is off the chain ends.
            if (blinking) {
                postDelayed(this, BLINK_INTERVAL_MS);
            }
        }
    };

    public RedDotView(Context context) {
        this(context, null);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
        setTextColor(Color.WHITE);
        int dotSpace = (int) (getTextSize() * 0.9f);
        setPadding(getPaddingLeft() + dotSpace, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** Starts (true) or stops the dot blinking; stopped, the dot stays shown. */
    public void setBlinking(boolean blinking) {
        // Removing first keeps a second call from queuing a second chain that would blink twice as
        // fast.
        removeCallbacks(blink);
        this.blinking = blinking;
        dotShown = true;
        if (blinking) {
            postDelayed(blink, BLINK_INTERVAL_MS);
        }
        invalidate();
    }

    public void stopBlinking() {
        setBlinking(false);
    }

    public void setAnimating(boolean animating) {
        setBlinking(animating);
    }

    public void stopAnimation() {
        setBlinking(false);
    }

    /** Back on screen: the dot blinks on if it was blinking. */
    public void onResume() {
        // Going through setBlinking shows the dot and restarts the chain from the start.
        if (blinking) {
            setBlinking(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A posted toggle is dropped so it does not run on a detached view.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotShown) {
            float radius = getTextSize() * 0.25f;
            // The centre sits two radii left of the text start, inside the added padding: at 40 px
            // text the radius is 10 and the centre 20 px left of the padding edge.
            canvas.drawCircle(getPaddingLeft() - radius * 2f, getHeight() / 2f, radius, dotPaint);
        }
    }
}
