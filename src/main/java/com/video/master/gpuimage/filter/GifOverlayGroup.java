package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.layer.FrameLayer;

/**
 * Draws the pictures of drawn (magic pen) stickers over the video: each picture shows only in its
 * time windows, at the place of the window the time lies in.
 */
public class GifOverlayGroup extends FilterChainGroup {
    private long frameTime;

    public GifOverlayGroup() {
        super();
    }

    @Override
    protected boolean isItemVisibleAt(GpuLayer layer, long timeMs) {
        if (layer instanceof FrameLayer && ((FrameLayer) layer).hasWindows()) {
            return ((FrameLayer) layer).windowAt(timeMs) >= 0;
        }
        return super.isItemVisibleAt(layer, timeMs);
    }

    @Override
    protected void drawItemAt(long timeMs, GpuLayer layer) {
        frameTime = timeMs;
        super.drawItemAt(timeMs, layer);
    }

    @Override
    protected void uploadView(GpuLayer layer) {
        if (layer instanceof FrameLayer) {
            FrameLayer frameLayer = (FrameLayer) layer;
            int window = frameLayer.windowAt(frameTime);
            int[] xs = frameLayer.getFrameIndices();
            int[] ys = frameLayer.getPositions();
            if (window >= 0 && xs != null && ys != null && window < xs.length && window < ys.length) {
                drawAt(layer, xs[window], ys[window], layer.getDisplayWidth(), layer.getDisplayHeight());
                return;
            }
        }
        super.uploadView(layer);
    }
}
