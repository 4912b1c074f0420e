package com.video.master.gpuimage.filter.animation;

/**
 * Told the time of each frame that a filter draws.
 */
public interface FrameListener {
    void onFrame(long frameTime);
}
