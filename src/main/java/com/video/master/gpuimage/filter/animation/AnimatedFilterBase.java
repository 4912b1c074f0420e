package com.video.master.gpuimage.filter.animation;

import android.view.animation.Interpolator;

/**
 * A time-based animation of a layer. It runs from {@code startTime + startOffset} for
 * {@code duration} ms; before that it applies its first frame only with fillBefore, after it its
 * last frame only with fillAfter. Each frame goes through applyFrame, applyAnimation and
 * onProgress, any of which a subclass may override.
 */
public abstract class AnimatedFilterBase {
    protected long startTime;
    protected long duration;
    protected long startOffset;
    protected boolean fillAfter;
    protected boolean fillBefore;
    protected boolean fillEnabled;
    protected boolean constant;
    protected boolean animationEnabled = true;
    protected boolean relative;
    protected Interpolator interpolator;

    public static AlphaAnimation2 createAlpha() {
        return new AlphaAnimation2();
    }

    public static AlphaAnimation2 alpha() {
        return new AlphaAnimation2();
    }

    public static ScaleAnimation2 createScale() {
        return new ScaleAnimation2();
    }

    public static ScaleAnimation2 scale() {
        return new ScaleAnimation2();
    }

    public static TranslateAnimation2 createTranslate() {
        return new TranslateAnimation2();
    }

    public static TranslateAnimation2 translate() {
        return new TranslateAnimation2();
    }

    public static TranslateAnimation2 createTranslateAnimation() {
        return new TranslateAnimation2();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return startTime + startOffset + duration;
    }

    /** Sets the duration so that the animation ends at the given time. */
    public void setEndTime(long endTime) {
        duration = Math.max(0, endTime - startTime - startOffset);
    }

    public void setBeginTime(long beginTime) {
        setStartTime(beginTime);
    }

    public void setFinishTime(long finishTime) {
        setEndTime(finishTime);
    }

    public long getFinishTime() {
        return getEndTime();
    }

    public void setStopTime(long stopTime) {
        setEndTime(stopTime);
    }

    /** Whether the values are relative to the layer's own size rather than pixels. */
    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.startOffset = 0;
        this.duration = Math.max(0, endTime - startTime);
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public boolean getFillAfter() {
        return fillAfter;
    }

    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public boolean getFillBefore() {
        return fillBefore;
    }

    public void setFillBefore(boolean fillBefore) {
        this.fillBefore = fillBefore;
    }

    public boolean getFillEnabled() {
        return fillEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    /** Keeps the first frame before the start. */
    public AnimatedFilterBase fillBefore() {
        fillBefore = true;
        return this;
    }

    /** Keeps the last frame after the end. */
    public AnimatedFilterBase fillAfter() {
        fillAfter = true;
        return this;
    }

    public AnimatedFilterBase keepEndState() {
        return fillAfter();
    }

    /** A constant animation applies its end value at every time of its range. */
    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    public boolean isConstant() {
        return constant;
    }

    public boolean getAnimationEnabled() {
        return animationEnabled;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Nothing to prepare by default: the values are read at each frame. */
    public void prepare() {
    }

    /** Makes this the layer's animation. */
    public void applyTo(GpuLayer layer) {
        layer.setAnimation(this);
    }

    /** Makes this the layer's animation. */
    public void apply(GpuLayer layer) {
        applyTo(layer);
    }

    /**
     * The progress (0..1, through the interpolator) at a time, or -1 when nothing is to be
     * applied then.
     */
    public float progressAt(long frameTime) {
        long begin = startTime + startOffset;
        float progress;
        if (frameTime < begin) {
            if (!fillBefore && !fillEnabled) {
                return -1f;
            }
            progress = 0f;
        } else if (frameTime > begin + duration) {
            if (!fillAfter) {
                return -1f;
            }
            progress = 1f;
        } else if (constant) {
            progress = 1f;
        } else {
            progress = duration <= 0 ? 1f : (frameTime - begin) / (float) duration;
        }
        return interpolator == null ? progress : interpolator.getInterpolation(progress);
    }

    /** Applies this animation's frame at a time to the layer. */
    public void apply(long frameTime, AnimatableLayer layer) {
        if (!animationEnabled) {
            return;
        }
        float progress = progressAt(frameTime);
        if (progress >= 0f) {
            applyFrame(progress, frameTime, layer);
        }
    }

    protected void applyFrame(float progress, long frameTime, AnimatableLayer layer) {
        applyAnimation(progress, frameTime, layer);
    }

    protected void applyAnimation(float progress, long frameTime, AnimatableLayer layer) {
        onProgress(progress, layer);
    }

    protected void onProgress(float progress, AnimatableLayer layer) {
    }
}
