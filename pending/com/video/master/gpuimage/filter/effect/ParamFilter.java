package com.video.master.gpuimage.filter.effect;



public interface ParamFilter {
}
