/*
 * Chains a progress layer and an alpha layer in one filter group and exposes three plain values:
 * the first sets the progress layer's progress, and the second and third set the alpha layer's
 * amount and threshold. An intensity change goes to the group first and then to the filter at
 * index 1 as its param.
 */
package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Filter group with adjustable intensity and three parameter values.
 */
public class AdjustableGroupFilter extends FilterGroup {

    private ProgressFilter firstLayer;
    private AlphaFilter secondLayer;

    public AdjustableGroupFilter() {
        firstLayer = new ProgressFilter();
        addFilter(firstLayer);
        this.secondLayer = new AlphaFilter();
        addFilter(this.secondLayer);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        ((ParamFilter) getFilters().get(1)).setParam(intensity);
    }

    public void setFirstValue(float value) {
        firstLayer.setProgress(value);
    }

    public void setSecondValue(float value) {
        secondLayer.setAmount(value);
    }

    public void setThirdValue(float value) {
        secondLayer.setThreshold(value);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitAll() {
        super.onInitAll();
        // Defaults are applied after the group's own init-all step: progress 0.5, threshold 0.2,
        // amount 10.
        setFirstValue(0.5f);
        setThirdValue(0.2f);
        setSecondValue(10f);
    }
}
