/*
 * Drawing and touch share one mapping, tickX, from a tick index to an x position. That way the
 * thumb, the ticks and the touch hit test line up. A touch converts x back to the nearest tick,
 * clamps it to the range, and notifies the listener only when the tick changes. setThumbLocation
 * moves the thumb silently.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over a scale of MAX + 1 ticks (0 to 20): the thumb snaps to a tick and the listener
 * hears the tick it was moved to.
 */
public class ScaledSeekView extends View {
    public static final int MAX = 20;

    public interface OnSeekListener {
        void onProgressChanged(int progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekListener listener;
    /**
     * This holds values 0 to MAX; setThumbLocation and onTouchEvent both clamp it.
     */
    private int thumbLocation;

    public ScaledSeekView(Context context) {
        this(context, null);
    }

    public ScaledSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    /** Puts the thumb on tick location (kept within 0 to MAX), without telling the listener. */
    public void setThumbLocation(int location) {
        thumbLocation = Math.max(0, Math.min(MAX, location));
        invalidate();
    }

    public int getThumbLocation() {
        return thumbLocation;
    }

    private float tickX(int tick) {
        // The thumb radius, height / 4, insets the first and last tick so the thumb circle fits
        // inside the view.
        float radius = getHeight() / 4f;
        // For example, with width 420 and height 40 the radius is 10, and tick 10 sits at 10 + 400
        // * 10 / 20 = 210.
        return radius + (getWidth() - 2 * radius) * tick / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(tickX(0), centerY, tickX(MAX), centerY, linePaint);
        for (int tick = 0; tick <= MAX; tick++) {
            // Ticks 0, 5, 10, 15 and 20 are drawn twice as tall as the others.
            float tickHeight = tick % 5 == 0 ? getHeight() / 4f : getHeight() / 8f;
            canvas.drawLine(tickX(tick), centerY - tickHeight, tickX(tick), centerY + tickHeight, linePaint);
        }
        canvas.drawCircle(tickX(thumbLocation), centerY, getHeight() / 4f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float span = tickX(MAX) - tickX(0);
                // For example, x = 115 on the 420 by 40 view gives (115 - 10) / 400 * 20 = 5.25,
                // which rounds to tick 5. When the view is no wider than twice the radius, the
                // span is 0 or less, so the tick is 0 and there is no division.
                int tick = span <= 0 ? 0 : Math.round((event.getX() - tickX(0)) / span * MAX);
                tick = Math.max(0, Math.min(MAX, tick));
                // A drag within one tick sends nothing, so the listener hears each change once.
                if (tick != thumbLocation) {
                    setThumbLocation(tick);
                    if (listener != null) {
                        listener.onProgressChanged(tick);
                    }
                }
                // DOWN is consumed so that the following MOVE and UP events reach this view.
                // CANCEL goes to the default branch.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
