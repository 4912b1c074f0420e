/*
 * Converts between three scales: the absolute values set by setRange, thumb positions from 0 to 1,
 * and pixels between the side paddings. A subclass picks a thumb with thumbAt on a down event and
 * moves it with trackTouch, which turns the active pointer's x into a position. The setters then
 * clamp that position so the thumbs never cross. Every change to a position calls invalidate, and
 * onDraw paints the line, the selected part and both thumbs from the current positions and
 * pressedThumb.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A two-thumb range bar over absolute values from getAbsoluteMinValue() to getAbsoluteMaxValue().
 * The thumbs keep normalized positions (0..1). It draws the range and the thumbs, and holds the
 * drag helpers, but takes no touches itself: a subclass's onTouchEvent drives them.
 */
public class NoTouchRangeSeekbar extends View {
    private static final int LINE_COLOR = Color.GRAY;
    private static final int RANGE_COLOR = Color.WHITE;
    private static final int THUMB_COLOR = Color.YELLOW;
    private static final int THUMB_PRESSED_COLOR = Color.rgb(255, 140, 0);

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    protected float thumbWidth;
    protected float padding;
    /** Extra width on each side of a thumb that still counts as a hit. */
    protected float touchExtent;
    protected int scaledTouchSlop;

    protected double absoluteMinValue = 0d;
    protected double absoluteMaxValue = 1d;
    protected double normalizedMinValue = 0d;
    protected double normalizedMaxValue = 1d;

    /**
     * The thumb being dragged, or null; trackTouch moves only this one and onDraw gives it the
     * pressed colour.
     */
    protected Thumb pressedThumb;
    /**
     * When set, trackTouch leaves the MIN thumb where it is; MAX has no such lock.
     */
    protected boolean minThumbLocked;
    protected boolean notifyWhileDragging;
    protected boolean isDragging;
    protected float downMotionX;
    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public NoTouchRangeSeekbar(Context context) {
        this(context, null);
    }

    public NoTouchRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = 12 * density;
        // Half a thumb on each side, so a thumb centred on either end of the track still lies
        // inside the view; with density 2 the thumb is 24 px wide and padding is 12 px.
        padding = thumbWidth / 2;
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Sets the absolute values that the two ends of the bar stand for.
     */
    public void setRange(double min, double max) {
        // Thumb positions stay as they are, so the selected values follow the new range: a max
        // thumb at 0.5 reads as 1000 after setRange(0, 2000).
        absoluteMinValue = min;
        absoluteMaxValue = max;
        invalidate();
    }

    public void setOutSideThumbRange(int extent) {
        touchExtent = extent;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public double getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public double getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public double getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(double value) {
        // With an empty range every value maps to the left end for min and the right end for max,
        // so the thumbs sit at 0 and 1.
        setNormalizedMinValue(absoluteMaxValue == absoluteMinValue ? 0d : valueToNormalized(value));
    }

    public void setSelectedMaxValue(double value) {
        setNormalizedMaxValue(absoluteMaxValue == absoluteMinValue ? 1d : valueToNormalized(value));
    }

    protected double normalizedToValue(double normalized) {
        // With range 0 to 10000, 0.25 gives 2500, and valueToNormalized turns 2500 back into 0.25.
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
    }

    protected double valueToNormalized(double value) {
        if (absoluteMaxValue - absoluteMinValue == 0d) {
            return 0d;
        }
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Keeps min at or below max.
     */
    protected void setNormalizedMinValue(double value) {
        // The value is first capped at the max thumb, then kept in 0..1: asking for 0.8 while max
        // is at 0.6 puts min at 0.6, so the thumbs can meet but not cross.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    protected void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    protected float normalizedToScreen(double normalized) {
        // With width 200 and padding 12, 0.5 gives 12 + 0.5 * 176 = 100.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    protected double pixelToNormalized(float pixel) {
        int width = getWidth();
        // A view no wider than both paddings leaves no track to map onto, and the division below
        // would give a negative or infinite result.
        if (width <= 2 * padding) {
            return 0d;
        }
        // With width 200 and padding 12, pixel 56 gives (56 - 12) / 176 = 0.25; touches in the
        // padding or outside the view clamp to 0 or 1.
        double result = (pixel - padding) / (width - 2 * padding);
        return Math.min(1d, Math.max(0d, result));
    }

    protected boolean isMinThumbHit(float touchX, double normalizedThumbValue) {
        // Tests x only: with a 24 px thumb and touchExtent 10, a touch within 22 px of the thumb
        // centre counts.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbWidth / 2 + touchExtent;
    }

    protected boolean isMaxThumbHit(float touchX, double normalizedThumbValue) {
        return isMinThumbHit(touchX, normalizedThumbValue);
    }

    /**
     * The thumb under touchX, the nearer one when both are hit, or null.
     */
    protected Thumb thumbAt(float touchX) {
        boolean minHit = isMinThumbHit(touchX, normalizedMinValue);
        boolean maxHit = isMaxThumbHit(touchX, normalizedMaxValue);
        if (minHit && maxHit) {
            float minDistance = Math.abs(touchX - normalizedToScreen(normalizedMinValue));
            float maxDistance = Math.abs(touchX - normalizedToScreen(normalizedMaxValue));
            if (minDistance != maxDistance) {
                return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
            }
            // Thumbs that meet at the right end are pulled apart by the MIN thumb, elsewhere by MAX.
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minHit) {
            return Thumb.MIN;
        } else if (maxHit) {
            return Thumb.MAX;
        }
        return null;
    }

    protected void trackTouch(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        // Only the x of the pointer with activePointerId moves a thumb, looked up by id because
        // its index can change between events.
        if (Thumb.MIN.equals(pressedThumb) && !minThumbLocked) {
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x));
        }
    }

    protected void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // The remaining pointer takes over the drag.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            downMotionX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    protected void startTracking() {
        isDragging = true;
    }

    protected void stopTracking() {
        isDragging = false;
    }

    /**
     * Keeps a scrolling parent from taking the drag.
     */
    protected void claimDrag() {
        ViewParent parent = getParent();
        if (parent != null) {
            // The flag holds for the current gesture; the parent clears it again when the gesture
            // ends.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The line is an eighth of the view height thick and at least 2 px: a 48 px view gives a
        // half-height of 3.
        float lineHalf = Math.max(1f, getHeight() / 16f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LINE_COLOR);
        // Gray across the whole track first, then white only between the thumb centres on top of
        // it.
        rect.set(padding, centerY - lineHalf, getWidth() - padding, centerY + lineHalf);
        canvas.drawRect(rect, paint);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(RANGE_COLOR);
        rect.set(minX, centerY - lineHalf, maxX, centerY + lineHalf);
        canvas.drawRect(rect, paint);
        // Thumbs go last so they cover the line; MAX is drawn after MIN and lies on top where they
        // meet.
        drawThumb(canvas, minX, Thumb.MIN.equals(pressedThumb));
        drawThumb(canvas, maxX, Thumb.MAX.equals(pressedThumb));
    }

    private void drawThumb(Canvas canvas, float centerX, boolean pressed) {
        paint.setColor(pressed ? THUMB_PRESSED_COLOR : THUMB_COLOR);
        // Each thumb is a bar the full height of the view, centred on its x.
        rect.set(centerX - thumbWidth / 2, 0, centerX + thumbWidth / 2, getHeight());
        canvas.drawRect(rect, paint);
    }
}
