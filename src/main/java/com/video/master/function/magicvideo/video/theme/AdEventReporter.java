package com.video.master.function.magicvideo.video.theme;

import com.video.master.gpuimage.filter.FilterChainGroup;

/**
 * Layer filter of a theme: draws its layers over the input, blended by their alpha or, with
 * blending off, written over it.
 */
public class AdEventReporter extends FilterChainGroup {
    public AdEventReporter(boolean blendEnabled) {
        setBlendEnabled(blendEnabled);
    }
}
