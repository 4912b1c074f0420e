package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.gpuimage.filter.AnimatedTextureFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * A short theme's picture clips: drawn from their bitmaps, blended by alpha when asked, and cut to
 * a part of each picture when a crop is set (such as the edges that a zoom pushes out).
 */
public class ShortThemeImageFilter extends AnimatedTextureFilter {

    private float[] crop;

    public ShortThemeImageFilter(boolean blend) {
        setBlendEnabled(blend);
    }

    /** Shows only this part of each picture (fractions of it, 0..1), stretched over its place. */
    public void setCrop(float left, float top, float right, float bottom) {
        crop = new float[]{left, bottom, right, bottom, left, top, right, top};
    }

    @Override
    protected void bindItemMatrix(GpuLayer layer, long frameTime) {
        super.bindItemMatrix(layer, frameTime);
        if (crop != null) {
            textureBuffer.clear();
            textureBuffer.put(crop);
        }
    }
}
