package com.video.master.gpuimage.filter;

/**
 * The aging camera's second factory: the same fixed-intensity filters as {@link IntensityFactory}.
 */
public final class IntensityFactory35 {

    private IntensityFactory35() {
    }

    public static ImageFilter createImmutableIntensity(int percent) {
        return IntensityFactory.createImmutableIntensity(percent);
    }
}
