package com.video.master.gpuimage.filter.layer;

import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * A picture laid over the whole video as a frame or a background.
 */
public class FrameLayer extends GpuLayer {

    public FrameLayer() {
    }
}
