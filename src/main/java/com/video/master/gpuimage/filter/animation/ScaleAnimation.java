package com.video.master.gpuimage.filter.animation;

/**
 * A scale animation set up by its x and y ranges.
 */
public class ScaleAnimation extends ScaleAnimation2 {

    public ScaleAnimation() {
    }

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
    }
}
