package com.video.master.gpuimage.filter.art.stylize;

import com.video.master.gpuimage.filter.KuwaharaFilter;

/**
 * Oil painting: the Kuwahara smoothing, with a brush radius that grows with the intensity
 * (0 to 1 gives 1 to 5 pixels).
 */
public class OilPaintingFilter extends KuwaharaFilter {

    public OilPaintingFilter(float intensity) {
        super(1 + Math.round(Math.max(0f, Math.min(1f, intensity)) * 4));
        this.intensity = intensity;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        setRadius(1 + Math.round(Math.max(0f, Math.min(1f, intensity)) * 4));
    }

    /** Frees the GL program; must run on the GL thread. */
    public void releaseTextures() {
        destroy();
    }
}
