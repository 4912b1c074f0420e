package com.video.master.gpuimage.filter.layer;

import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * A picture laid over the whole video as a frame or a background. A picture of a drawn sticker may
 * show in several time windows, each at its own place: window i runs from durations[i] to
 * offsets[i] (ms) at (frameIndices[i], positions[i]) in output pixels, as the sticker's keyframes
 * are turned into these arrays.
 */
public class FrameLayer extends GpuLayer {
    private long[] durations;
    private long[] offsets;
    private int[] frameIndices;
    private int[] positions;

    public FrameLayer() {
    }

    /** The start of each time window, in ms. */
    public long[] getDurations() {
        return durations;
    }

    public void setDurations(long[] durations) {
        this.durations = durations;
    }

    /** The end of each time window, in ms. */
    public long[] getOffsets() {
        return offsets;
    }

    public void setOffsets(long[] offsets) {
        this.offsets = offsets;
    }

    /** The x of the picture in each time window. */
    public int[] getFrameIndices() {
        return frameIndices;
    }

    public void setFrameIndices(int[] frameIndices) {
        this.frameIndices = frameIndices;
    }

    /** The y of the picture in each time window. */
    public int[] getPositions() {
        return positions;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }

    /** Whether the layer has time windows. */
    public boolean hasWindows() {
        return durations != null && offsets != null && durations.length > 0;
    }

    /** The index of the time window a time lies in ([start, end)), or -1. */
    public int windowAt(long timeMs) {
        if (!hasWindows()) {
            return -1;
        }
        int count = Math.min(durations.length, offsets.length);
        for (int i = 0; i < count; i++) {
            if (timeMs >= durations[i] && timeMs < offsets[i]) {
                return i;
            }
        }
        return -1;
    }
}
