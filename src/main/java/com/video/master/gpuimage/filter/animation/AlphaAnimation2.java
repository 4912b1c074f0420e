/*
 * Animates a layer's alpha by interpolating linearly between two values at the progress the base
 * class computes; by default it fades in from 0 to 1.
 */
package com.video.master.gpuimage.filter.animation;

/**
 * Fades a layer from one alpha to another.
 */
public class AlphaAnimation2 extends AnimatedFilterBase {
    private float fromAlpha;
    private float toAlpha = 1f;

    public AlphaAnimation2() {
    }

    public AlphaAnimation2(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public float getFromAlpha() {
        return fromAlpha;
    }

    public void setFromAlpha(float fromAlpha) {
        this.fromAlpha = fromAlpha;
    }

    public float getToAlpha() {
        return toAlpha;
    }

    public void setToAlpha(float toAlpha) {
        this.toAlpha = toAlpha;
    }

    public AlphaAnimation2 setAlphaRange(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        return this;
    }

    @Override
    protected void onProgress(float progress, AnimatableLayer layer) {
        if (layer != null) {
            // Progress 0.25 from 0 to 1 gives 0.25; an interpolator that leaves 0..1 carries the
            // alpha past the range, and a null layer is skipped.
            layer.setAlpha(fromAlpha + (toAlpha - fromAlpha) * progress);
        }
    }
}
