package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.gpuimage.filter.AnimatedTextureFilter;

/** A short theme's picture clips: drawn from their bitmaps, blended by alpha when asked. */
public class ShortThemeImageFilter extends AnimatedTextureFilter {

    public ShortThemeImageFilter(boolean blend) {
        setBlendEnabled(blend);
    }
}
