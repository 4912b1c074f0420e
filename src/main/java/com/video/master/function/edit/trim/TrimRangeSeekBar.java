/*
 * Two-thumb range bar for choosing a trim span, built on a base bar that supplies the normalized
 * min and max values, thumb width, touch extent and drag tracking. onTouchEvent picks a thumb on
 * press through thumbAt, moves it during drags through trackTouch, and the overridden setters keep
 * the thumbs at least minTrimLength apart in absolute units. A TrimRangeListener receives press,
 * change and release callbacks carrying selected values and their ratio to the absolute maximum.
 * Until setMinTrimLength is called the gap is zero.
 */
package com.video.master.function.edit.trim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class TrimRangeSeekBar extends NoTouchRangeSeekbar {
    private TrimRangeListener rangeListener;
    /**
     * Minimum distance between thumbs in the same units as getAbsoluteMaxValue; the setters turn
     * it into a normalized fraction.
     */
    private double minTrimLength;

    public TrimRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinTrimLength(double trimLength) {
        minTrimLength = trimLength;
    }

    /**
     * Used when a touch lands in both hit zones: it compares the distance to the min thumb with
     * the distance to the max thumb shifted one thumb width right, and a tie goes to MIN.
     */
    private Thumb nearestThumb(float position, double value, double anotherValue) {
        return Math.abs(position - normalizedToScreen(value)) <= Math.abs(position - thumbWidth - normalizedToScreen(anotherValue)) ? Thumb.MIN : Thumb.MAX;
    }

    @Override
    protected Thumb thumbAt(float position) {
        // Stays null when the touch hits neither zone, which makes onTouchEvent decline the
        // gesture.
        Thumb result = null;
        boolean hitMin = isMinThumbHit(position, normalizedMinValue);
        boolean hitMax = isMaxThumbHit(position, normalizedMaxValue);
        if (hitMin && hitMax) {
            result = nearestThumb(position, normalizedMinValue, normalizedMaxValue);
        } else if (hitMin) {
            result = Thumb.MIN;
        } else if (hitMax) {
            result = Thumb.MAX;
        }
        return result;
    }

    @Override
    protected boolean isMinThumbHit(float position, double value) {
        // The zone is centred half a touch extent left of the thumb's screen x, with a half-width
        // of thumbWidth plus half the extent; with x 100, width 20 and extent 40, touches from 40
        // to 120 hit.
        final float offsetDx = normalizedToScreen(value) - touchExtent / 2;
        return Math.abs(position - offsetDx) <= thumbWidth + touchExtent / 2;
    }

    @Override
    protected boolean isMaxThumbHit(float position, double value) {
        // Same zone as the min thumb but shifted right by one thumb width, the same offset
        // nearestThumb and trackTouch use for the max thumb.
        final float offsetDx = normalizedToScreen(value) - touchExtent / 2 + thumbWidth;
        return Math.abs(position - offsetDx) <= thumbWidth + touchExtent / 2;
    }

    @Override
    protected double pixelToNormalized(float pixel) {
        final float width = getWidth();
        // When the view is no wider than its two paddings, every pixel maps to 0 instead of
        // dividing by a tiny or zero width.
        if (width <= padding * 2.0F) {
            return 0;
        } else {
            // Divides by the full width without removing padding, then clamps to 0..1; x 150 on a
            // 300 px view gives 0.5.
            return Math.min(1, Math.max(0, pixel / width));
        }
    }

    @Override
    protected void trackTouch(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);
        // A locked min thumb ignores drags; the max thumb's x is moved back by half a thumb width
        // before conversion.
        if (Thumb.MIN.equals(pressedThumb) && !minThumbLocked) {
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x - thumbWidth / 2.0F));
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Ends any drag still running from an earlier gesture before the new press is
                // handled.
                stopTracking();

                // The last pointer in the event becomes the active one, and its x is the origin
                // for the slop check.
                pointerIndex = event.getPointerCount() - 1;

                // Remember where the motion event started
                activePointerId = event.getPointerId(pointerIndex);
                downMotionX = event.getX(event.findPointerIndex(activePointerId));

                Thumb thumb = thumbAt(downMotionX);
                pressedThumb = thumb;

                if (thumb == null) {
                    // Returning false on ACTION_DOWN means the view gets no further events of this
                    // gesture.
                    return false;
                }

                if (rangeListener != null) {
                    if (thumb == Thumb.MIN) {
                        // The ratio is the selected value over the absolute maximum; a value of 30
                        // with a maximum of 120 gives 0.25.
                        rangeListener.onThumbPressed(true, getSelectedMinValue(), getSelectedMinValue() / getAbsoluteMaxValue());
                    } else {
                        rangeListener.onThumbPressed(false, getSelectedMaxValue(), getSelectedMaxValue() / getAbsoluteMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {

                    if (isDragging) {
                        trackTouch(event);
                    } else {
                        // Start dragging once the pointer has moved past the touch slop
                        final float movingX = event.getX(event.findPointerIndex(activePointerId));
                        if (Math.abs(movingX - downMotionX) > scaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            trackTouch(event);
                            claimDrag();
                        }
                    }

                    // With notifyWhileDragging set, change callbacks fire on every move while a
                    // thumb is pressed, even before the slop is passed and the thumb has moved.
                    if (notifyWhileDragging) {
                        if (rangeListener != null) {
                            if (pressedThumb == Thumb.MIN) {
                                rangeListener.onRangeChanged(true, this, getSelectedMinValue(), getSelectedMaxValue(), getSelectedMinValue() / getAbsoluteMaxValue());
                            } else {
                                rangeListener.onRangeChanged(false, this, getSelectedMinValue(), getSelectedMaxValue(), getSelectedMaxValue() / getAbsoluteMaxValue());
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap without a drag skips trackTouch, so the values stay put, yet the listener
                // below still gets a change and a release.
                if (isDragging) {
                    trackTouch(event);
                    stopTracking();
                    setPressed(false);
                }
                // Captured before pressedThumb is cleared; anything other than MIN is reported as
                // the right thumb.
                boolean isMin = pressedThumb == Thumb.MIN;
                pressedThumb = null;

                invalidate();
                if (rangeListener != null) {
                    if (isMin) {
                        rangeListener.onRangeChanged(true, this, getSelectedMinValue(), getSelectedMaxValue(), getSelectedMinValue() / getAbsoluteMaxValue());
                        rangeListener.onThumbReleased(true, getSelectedMinValue() / getAbsoluteMaxValue());
                    } else {
                        rangeListener.onRangeChanged(false, this, getSelectedMinValue(), getSelectedMaxValue(), getSelectedMaxValue() / getAbsoluteMaxValue());
                        rangeListener.onThumbReleased(false, getSelectedMaxValue() / getAbsoluteMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = event.getPointerCount() - 1;
                // The newest pointer takes over as the active pointer, and its x becomes the new
                // drag origin.
                downMotionX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without a final trackTouch and without any listener call.
                if (isDragging) {
                    stopTracking();
                    setPressed(false);
                }
                invalidate();
                break;
        }

        // Every event after a press that hit a thumb is consumed.
        return true;
    }

    @Override
    protected void setNormalizedMaxValue(double value) {
        // The max is first raised to at least min plus the gap, then clamped to 0..1; with min 0.2
        // and a gap of 10 out of 100, a request of 0.25 becomes 0.3.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue + (minTrimLength / getAbsoluteMaxValue()))));
        invalidate();
    }

    @Override
    protected void setNormalizedMinValue(double value) {
        // Mirrors the max setter: the min is capped at max minus the gap, then clamped; with max
        // 0.8 and a gap of 0.1, a request of 0.75 becomes 0.7.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue - (minTrimLength / getAbsoluteMaxValue()))));
        invalidate();
    }

    public void setTrimRangeSeekBarChangedListener(TrimRangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * isLeft is true for the min thumb, and ratio is the relevant thumb's value divided by the
     * absolute maximum.
     */
    public interface TrimRangeListener {
        void onThumbPressed(boolean isLeft, Double value, Double ratio);

        void onThumbReleased(boolean isLeft, Double ratio);

        void onRangeChanged(boolean isLeft, TrimRangeSeekBar seekBar, Double leftThumbValue,
                            Double rightThumbValue, Double ratio);
    }
}
