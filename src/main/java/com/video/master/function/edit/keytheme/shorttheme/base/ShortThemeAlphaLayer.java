package com.video.master.function.edit.keytheme.shorttheme.base;

import com.video.master.gpuimage.filter.FilterChainGroup;

/** A short theme's layer group drawn over what lies under it, blended by each layer's alpha when asked. */
public class ShortThemeAlphaLayer extends FilterChainGroup {

    public ShortThemeAlphaLayer(boolean blend) {
        setBlendEnabled(blend);
    }
}
