package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The music's volume bar under the clip window: the whole track as bars, {@link #setWidth} px
 * wide, dragged sideways within its scroll range. The listener hears the start of the clip as a
 * share of the bar while it moves, and when the finger is lifted.
 */
public class VolumeView extends View {
    public interface OnClipChooseListener {
        void onChooseDone();

        void onChooseProgress(float progress);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barStep;
    private OnClipChooseListener listener;
    private int totalWidth;
    private int minScroll;
    private int maxScroll;
    private int position;
    private float lastX;
    private boolean touching;

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        barStep = 4 * context.getResources().getDisplayMetrics().density;
        barPaint.setStrokeWidth(barStep / 2);
    }

    public void setOnClipChooseListener(OnClipChooseListener listener) {
        this.listener = listener;
    }

    /** Width (px) of the whole track. */
    public void setWidth(int width) {
        totalWidth = width;
        invalidate();
    }

    public void setScrollRange(int min, int max) {
        minScroll = min;
        maxScroll = Math.max(min, max);
        scrollToX(position);
    }

    public boolean isTouching() {
        return touching;
    }

    /** Moves the bar so that the clip starts {@code x} px into the track. */
    public void scrollToX(int x) {
        position = Math.max(minScroll, Math.min(maxScroll, x));
        invalidate();
        if (listener != null && totalWidth > 0) {
            listener.onChooseProgress((float) position / totalWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollToX(position + Math.round(lastX - event.getX()));
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (listener != null) {
                    listener.onChooseDone();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        for (float x = -position % barStep; x < getWidth() && x + position < totalWidth; x += barStep) {
            float level = 0.3f + 0.7f * Math.abs((float) Math.sin((x + position) / (barStep * 3)));
            float half = mid * level;
            canvas.drawLine(x, mid - half, x, mid + half, barPaint);
        }
    }
}
