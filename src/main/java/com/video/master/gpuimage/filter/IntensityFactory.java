package com.video.master.gpuimage.filter;

/**
 * Builds pass-through filters whose intensity (percent of full strength) is fixed at creation:
 * later setIntensity calls leave it unchanged.
 */
public final class IntensityFactory {

    private IntensityFactory() {
    }

    public static ImageFilter createImmutableIntensity(int percent) {
        return new FixedIntensityFilter(percent / 100f);
    }

    static class FixedIntensityFilter extends ImageFilter {
        FixedIntensityFilter(float intensity) {
            this.intensity = intensity;
        }

        @Override
        public void setIntensity(float intensity) {
        }
    }
}
