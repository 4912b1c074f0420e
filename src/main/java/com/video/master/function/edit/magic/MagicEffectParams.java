/*
 * Mutable holder for one paint entry: a thumbnail, a scale and arrays of frame indices, positions,
 * offsets and durations, returned in lists by each view's buildPaintList and gathered by
 * MagicEffectManager.collectParams. The setters store the array references they are given and the
 * getters return those same arrays, so a change made through either side is seen by both; unset
 * arrays stay null.
 */
package com.video.master.function.edit.magic;

import android.graphics.Bitmap;

public class MagicEffectParams {
    private Bitmap thumbnail;
    private float scale;
    private int[] frameIndices, positions;
    private long[] offsets, durations;

    public long[] getOffsets() {
        return offsets;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public float getScale() {
        return scale;
    }

    public long[] getDurations() {
        return durations;
    }

    public int[] getFrameIndices() {
        return frameIndices;
    }

    public int[] getPositions() {
        return positions;
    }

    public void setLabel(String id) {
        // no implement
    }

    public void setOffsets(long[] offsets) {
        this.offsets = offsets;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setDurations(long[] durations) {
        this.durations = durations;
    }

    public void setFrameIndices(int[] frameIndices) {
        this.frameIndices = frameIndices;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }
}
