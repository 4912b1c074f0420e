package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.filter.animation.ValueAnimatedFilter;

import java.nio.FloatBuffer;

/**
 * Filter wrapper that renders a value animated filter only when the timestamp is inside the given range.
 */
public class TimedFilter<T extends ImageFilter> extends ImageFilter {

    private ValueAnimatedFilter<T> queue;

    public TimedFilter(ValueAnimatedFilter<T> queueItems) {
        queue = queueItems;
        // The time range is read once here; later start or end changes on the animated filter are
        // not seen.
        setTimeRange(queueItems.getStartTime(), queueItems.getEndTime());
    }

    @Override
    public void drawAt(int oesTextureId, int videoTextureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, long timeMillis) {
        // Outside the range nothing is drawn and the target is left untouched.
        if (isActiveAt(timeMillis)) {
            queue.apply(timeMillis, null);
            onDraw(videoTextureId, gLCubeBuffer, gLTextureBuffer);
        }
    }
}
