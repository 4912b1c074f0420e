/*
 * Chains the ring-sample blur with two Gaussian blur filters, all scaled from one radius. The
 * intensity is read as a percentage of the constructor's radius. The resulting value sets the
 * width and height scale of both Gaussian filters and the blur's progress.
 */
package com.video.master.gpuimage.filter;

/**
 * Filter group for composing multiple image filters.
 */
public class RadialBlurGroupFilter extends FilterGroup {

    private RadialBlurFilter radialBlur;
    private GaussianBlurFilter layerA;
    private GaussianBlurFilter layerB;
    private int sampleCount;
    private int radius;

    public RadialBlurGroupFilter() {
        this(4);
    }


    public RadialBlurGroupFilter(int radius) {

        // The radius (4 by default) sizes both Gaussian filters and is the 100% reference for
        // intensity.
        this.radius = this.sampleCount = radius;
        radialBlur = new RadialBlurFilter();
        addFilter(radialBlur);
        GaussianBlurFilter f1 = GaussianBlurFilter.createForRadius(radius);
        f1.setWidthScale(this.radius);
        f1.setHeightScale(this.radius);
        layerA = f1;
        addFilter(this.layerA);

        GaussianBlurFilter f2 = GaussianBlurFilter.createForRadius(radius);
        f2.setWidthScale(this.radius);
        f2.setHeightScale(this.radius);
        layerB = f2;
        addFilter(this.layerB);
    }

    @Override
    public void setIntensity(float value) {
        super.setIntensity(value);
        // For example, with radius 4, an intensity of 50 gives 2.0 and 100 restores the starting
        // scale of 4. An intensity of 0 gives 0, which puts every ring sample on the center pixel.
        float newRadius = value / 100f * this.radius;
        layerA.setWidthScale(newRadius);
        layerA.setHeightScale(newRadius);
        layerB.setWidthScale(newRadius);
        layerB.setHeightScale(newRadius);
        radialBlur.setIntensity(newRadius);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }
}
