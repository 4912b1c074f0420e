/*
 * Chains a level filter and a mix filter. Setting the intensity passes the value to the group and,
 * as its param, to the second filter, then resets that filter's mix to 0.9.
 */
package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.filter.effect.LevelFilter;
import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Filter group for composing multiple image filters.
 */
public class ComposedGroupFilter extends FilterGroup {


    public ComposedGroupFilter() {
        addFilter(new LevelFilter());
        addFilter(new MixFilter());
    }

    @Override
    public void setIntensity(float value) {
        super.setIntensity(value);
        setFirstValue(value);
        // The mix is reset to 0.9 on every intensity change, so an earlier setSecondValue call is
        // overwritten.
        setSecondValue(0.9f);
    }

    /**
     * Both value setters address the filter at index 1, the MixFilter.
     */
    public void setFirstValue(float strength) {
        ((ParamFilter) getFilters().get(1)).setParam(strength);
    }

    public void setSecondValue(float texelWidthOffset) {
        ((MixFilter) getFilters().get(1)).setMix(texelWidthOffset);
    }
}
