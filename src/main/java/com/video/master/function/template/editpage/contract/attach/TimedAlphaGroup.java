/*
 * Groups one radial blur and two Gaussian blurs whose strengths all follow a single time curve,
 * with the group given a 0-2000 time range. Each child's listener maps its relative time through
 * getAnimationValue and sets the result as that child's progress or scale.
 */
package com.video.master.function.template.editpage.contract.attach;

import com.video.master.gpuimage.filter.AnimatedGaussianBlurFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.RadialBlurFilter;

/**
 * 在 0 - 2000ms 内按时间驱动三个子滤镜强度的滤镜组
 */

public class TimedAlphaGroup extends FilterGroup {
    private int size;
    private RadialBlurFilter fadeAnimator;
    private AnimatedGaussianBlurFilter leftAnimator;
    private AnimatedGaussianBlurFilter rightAnimator;

    public TimedAlphaGroup() {
        this(4);
    }

    public TimedAlphaGroup(int radius) {
        this.size = radius;
        fadeAnimator = new RadialBlurFilter();
        leftAnimator = AnimatedGaussianBlurFilter.createForRadius(size);
        rightAnimator = AnimatedGaussianBlurFilter.createForRadius(size);
        addFilter(fadeAnimator);
        addFilter(leftAnimator);
        addFilter(rightAnimator);
        setTimeRange(0, 2000);

        fadeAnimator.setProgressListener(relativeTimeMs -> {
            float scale = getAnimationValue(relativeTimeMs);
            fadeAnimator.setBaseProgress(scale);
        });
        leftAnimator.setFrameListener(relativeTimeMs -> {
            float scale = getAnimationValue(relativeTimeMs);
            leftAnimator.setScale(scale);
        });
        rightAnimator.setFrameListener(relativeTimeMs -> {
            float scale = getAnimationValue(relativeTimeMs);
            rightAnimator.setScale(scale);
        });
        // The radial blur starts at zero until its listener first sets a value.
        fadeAnimator.setBaseProgress(0);
    }

    /**
     * Piecewise curve: a triangle from 1160 to 1480 ms that peaks at 1 at 1320 ms (1400 ms gives
     * 1.5, folded to 0.5); a ramp from 0 at 1680 ms to 1 at 1920 ms (1800 ms gives 0.5); and 0
     * everywhere else, including after 1920 ms.
     */
    private float getAnimationValue(long relativeTimeMs) {
        if (relativeTimeMs > 2000) return 0;
        if (relativeTimeMs >= 1160 && relativeTimeMs <= 1480) {
            float progress = (relativeTimeMs - 1160L) / 320f * 2f;
            if(progress > 1f) {
                progress = 2f - progress;
            }
            return progress;
        }
        if(relativeTimeMs >= 1680 && relativeTimeMs <= 1920) {
            float progress = (relativeTimeMs - 1680L) / 240f;
            return progress;
        }
        return 0f;
    }
}
