/*
 * A seek bar that snaps its thumb to 20 evenly spaced positions, where position i stands for the
 * value (i + 1) * 0.5, so values run from 0.5 to 10. onLayout computes the positions and copies
 * the thumb bounds, touches move thumbBounds to the nearest position, and onDraw forces the thumb
 * to those bounds before drawing the tick dots. The value reaches OnValueChangeListener when a
 * touch ends, and setCurrentValue called before layout keeps its index for onLayout to apply.
 */
package com.video.master.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

import java.lang.reflect.Field;

public class DiscreteSeekBar extends AppCompatSeekBar {
    private Context context;
    private float[] points = new float[20];
    private float currentValue;
    private float tickSpacing;
    private Paint tickPaint;
    private Paint dimTickPaint;
    private float centerY;
    private int dimTickRadius;
    private int tickRadius;
    private float thumbWidth;
    private boolean touching;
    private OnValueChangeListener callback;
    private int pendingIndex;
    private Rect thumbBounds;

    public DiscreteSeekBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The first point sits half a thumb in from the left and each next one a tickSpacing further,
     * so with the spacing set in onLayout the last lands half a thumb in from the right.
     */
    private void computePoints() {
        for (int i = 0; i < 20; i++) {
            if (i == 0) {
                points[0] = thumbWidth / 2;
            } else {
                points[i] = points[i - 1] + tickSpacing;
            }
        }
    }

    private void initView() {
        try {
            // Sets ProgressBar's private mMaxHeight to 1dp by reflection, capping the track's
            // height; if the field can't be reached the exception is printed and the default
            // height stays.
            Field field = ProgressBar.class.getDeclaredField("mMaxHeight");
            field.setAccessible(true);
            field.set(this, DensityUtils.dp2px(context, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setThumb(context.getResources().getDrawable(R.drawable.discrete_seekbar_thumb));
        setProgressDrawable(context.getResources().getDrawable(R.drawable.discrete_seekbar_progress));
        setPadding(DensityUtils.dp2px(context, 8), 0, DensityUtils.dp2px(context, 8), 0);
        setBackground(null);
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.parseColor("#7b808f"));
        dimTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimTickPaint.setColor(Color.parseColor("#606771"));
        tickRadius = DensityUtils.dp2px(context, 2.5f);
        dimTickRadius = DensityUtils.dp2px(context, 1.5f);
        thumbWidth = DensityUtils.dp2px(context, 16);
    }

    private boolean isInsideTrack(float x, float y) {
        boolean xInside = x - getPaddingStart() >= 0 && x - getPaddingStart() <= getWidth();
        boolean yInside = y >= 0 && y <= getHeight();
        return xInside && yInside;
    }

    /**
     * Picks the nearest point; because of <=, a tie goes to the later index, so an x midway
     * between points 3 and 4 selects 4, giving value 2.5. It changes only left and right of
     * thumbBounds, which exists only after onLayout.
     */
    private void moveThumbTo(float x) {
        float min = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < points.length; i++) {
            float diff = Math.abs(points[i] - x);
            if (diff <= min) {
                min = diff;
                index = i;
            }
        }
        //compute current value
        currentValue = (index + 1) * 0.5f;
        //update thumb bounds
        thumbBounds.left = (int) (points[index] - thumbWidth / 2);
        thumbBounds.right = (int) (points[index] + thumbWidth / 2);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Returns the live array, so readers see the positions from the latest layout.
     */
    public float[] getPoints() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //save bounds
        Rect origin = getThumb().getBounds();
        //draw original bar with the thumb placed at the chosen point
        getThumb().setBounds(thumbBounds);
        super.onDraw(canvas);
        //draw dot after
        float startX = thumbWidth / 2;
        // Each pass draws two ticks, so 10 passes cover all 20 points: even indices get the small
        // dim dot and odd ones the larger bright dot, which marks whole values (index 1 is 1.0,
        // index 19 is 10.0). Ticks inside origin's left..right are skipped and the thumb is drawn
        // again on top.
        for (int i = 0; i < 10; i++) {

            if (startX < origin.left || startX > origin.right) {
                canvas.drawCircle(startX, centerY, dimTickRadius, dimTickPaint);
            }

            float nextX = startX + tickSpacing;
            if (nextX < origin.left || nextX > origin.right) {
                canvas.drawCircle(nextX, centerY, tickRadius, tickPaint);
            }
            startX += tickSpacing * 2;
        }
        //double-draw the thumb,for clean the dot under thumb.
        getThumb().draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Spreads 19 gaps over the width minus one thumb: a 396px view with a 16px thumb gives
        // 20px, with points at 8, 28, ... 388.
        tickSpacing = (getWidth() - thumbWidth) / 19;
        centerY = getHeight() / 2f;
        computePoints();
        // The thumb's top and bottom come from this copy; only left and right are overridden
        // later.
        thumbBounds = getThumb().copyBounds();
        //如果有缓存的值，需要重新赋值给thumb
        if (pendingIndex != 0) {
            pendingIndex = pendingIndex >= points.length ? (points.length - 1) : pendingIndex;
            thumbBounds.left = (int) (points[pendingIndex] - thumbWidth / 2);
            thumbBounds.right = (int) (points[pendingIndex] + thumbWidth / 2);
            pendingIndex = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN outside the track or while disabled returns false. MOVE snaps and redraws without
        // calling super, so the base SeekBar does not follow the drag; UP and CANCEL both report
        // currentValue to the callback when a drag was active.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                if (isInsideTrack(event.getX(), event.getY()) && isEnabled()) {
                    touching = true;
                    moveThumbTo(event.getX());
                    return super.onTouchEvent(event);
                }
                touching = false;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    if (callback != null) callback.onValueChanged(currentValue);
                    touching = false;
                    return super.onTouchEvent(event);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    moveThumbTo(event.getX());
                    invalidate();
                }
                return false;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCallBack(OnValueChangeListener callBack) {
        this.callback = callBack;
    }

    /**
     * The argument is scaled by 1,000,000: 2,000,000 gives 2.0 and index round(2.0 / 0.5 - 1) = 3.
     * Only the index is clamped: 30,000,000 keeps currentValue at 30.0 but puts the thumb at index
     * 19, and 0 gives index -1, clamped to 0.
     */
    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue / 1000000;
        int index = Math.round(this.currentValue / 0.5f - 1);
        index = index < 0 ? 0 : index;
        index = index >= points.length ? (points.length - 1) : index;
        // Before the first layout thumbBounds is null and the points are all zero, so the index is
        // kept for onLayout.
        if (thumbBounds != null) {
            thumbBounds.left = (int) (points[index] - thumbWidth / 2);
            thumbBounds.right = (int) (points[index] + thumbWidth / 2);
            invalidate();
        } else {
            pendingIndex = index;
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(float value);
    }
}
