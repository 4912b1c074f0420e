package com.video.master.gpuimage.filter.effect;

/**
 * A filter with one main parameter that a group can set.
 */
public interface ParamFilter {
    void setParam(float param);
}
