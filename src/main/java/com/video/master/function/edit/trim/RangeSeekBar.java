/*
 * Adds touch handling and typed values to the range bar. setRangeValues keeps the minimum to learn
 * the number type and passes both ends on as doubles. onTouchEvent presses a thumb on a down
 * event, moves it on move events and releases it on up or cancel. notifyValues converts the
 * selected doubles back to that type for the listener.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A range bar that the user drags, with values of a number type T (Long, Integer, Double...).
 * The listener gets the selected values whenever a thumb moves (while dragging too when
 * setNotifyWhileDragging is on) and when it is let go.
 */
public class RangeSeekBar<T extends Number> extends NoTouchRangeSeekbar {
    /**
     * Read only for its type in toValueType; before setRangeValues it is null and values go out as
     * Double.
     */
    private T absoluteMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        setRange(min.doubleValue(), max.doubleValue());
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * A value of bar's number type, rounded for the whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T toValueType(double value) {
        if (absoluteMin instanceof Long) {
            // Whole-number types are rounded, not cut: with Long bounds, 2499.6 goes out as 2500.
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMin instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    private void notifyValues() {
        if (listener != null) {
            listener.onValuesChanged(this, toValueType(getSelectedMinValue()), toValueType(getSelectedMaxValue()));
        }
    }

    /**
     * The thumb under the finger follows it; other fingers are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activePointerId = event.getPointerId(0);
            pressedThumb = thumbAt(event.getX());
            if (pressedThumb == null) {
                // A down away from both thumbs goes to the plain View handling and starts no drag.
                return super.onTouchEvent(event);
            }
            setPressed(true);
            startTracking();
            claimDrag();
        }
        // Later events with no pressed thumb, or without the active pointer, are consumed and move
        // nothing; up and cancel still pass so the thumb is released.
        if (pressedThumb == null || (event.findPointerIndex(activePointerId) < 0
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            trackTouch(event);
            if (notifyWhileDragging) {
                notifyValues();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // trackTouch needs the active pointer's index, which an up or cancel may no longer
            // carry.
            if (event.findPointerIndex(activePointerId) >= 0) {
                trackTouch(event);
            }
            stopTracking();
            setPressed(false);
            pressedThumb = null;
            // Release always reports, so the listener gets the final values even with
            // notifyWhileDragging off.
            notifyValues();
        }
        // Redraws the positions and the thumb colour, which onDraw takes from pressedThumb.
        invalidate();
        return true;
    }
}
