package com.video.master.gpuimage.filter.animation;

/**
 * The part of the output a filter may draw into, as fractions of the output (left, right, top,
 * bottom; the same order as the shaders' drawRect). It may move over time: from the start rect at
 * the start time to the end rect at the end time, linearly; before it holds the start rect, after
 * it the end rect.
 */
public class CropRect {
    private final float[] startRect = {0f, 1f, 0f, 1f};
    private final float[] endRect = {0f, 1f, 0f, 1f};
    private final float[] current = new float[4];
    private long startTime;
    private long endTime;

    public CropRect() {
    }

    /** A rect that stays the same at all times. */
    public CropRect(float left, float right, float top, float bottom) {
        setStartRect(left, right, top, bottom);
        setEndRect(left, right, top, bottom);
    }

    public void setStartRect(float left, float right, float top, float bottom) {
        set(startRect, left, right, top, bottom);
    }

    public void setEndRect(float left, float right, float top, float bottom) {
        set(endRect, left, right, top, bottom);
    }

    public void setFromRect(float left, float right, float top, float bottom) {
        setStartRect(left, right, top, bottom);
    }

    public void setToRect(float left, float right, float top, float bottom) {
        setEndRect(left, right, top, bottom);
    }

    /** Holds the crop to the bounds of another layer for the whole time. */
    public void setConstraintBounds(float left, float right, float top, float bottom) {
        setStartRect(left, right, top, bottom);
        setEndRect(left, right, top, bottom);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        long duration = getDuration();
        this.startTime = startTime;
        if (endTime < startTime) {
            endTime = startTime + duration;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return Math.max(0, endTime - startTime);
    }

    public void setDuration(long duration) {
        endTime = startTime + duration;
    }

    /** The rect at a time, as {left, right, top, bottom}; the array is reused between calls. */
    public float[] getRect(long timeMs) {
        float fraction;
        if (timeMs <= startTime || endTime <= startTime) {
            fraction = timeMs <= startTime ? 0f : 1f;
        } else if (timeMs >= endTime) {
            fraction = 1f;
        } else {
            fraction = (timeMs - startTime) / (float) (endTime - startTime);
        }
        for (int i = 0; i < 4; i++) {
            current[i] = startRect[i] + (endRect[i] - startRect[i]) * fraction;
        }
        return current;
    }

    private static void set(float[] rect, float left, float right, float top, float bottom) {
        rect[0] = left;
        rect[1] = right;
        rect[2] = top;
        rect[3] = bottom;
    }
}
