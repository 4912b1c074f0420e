package com.video.master.gpuimage.scale;

/**
 * How a frame is scaled into the output: NONE as it is, FIT inside the output (bars around it),
 * FULL to fill the output (cropped).
 */
public enum GPUImageScaleType {
    NONE,
    FIT,
    FULL
}
