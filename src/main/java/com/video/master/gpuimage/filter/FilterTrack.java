package com.video.master.gpuimage.filter;

import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * A track of layers over the video (colour covers, pictures), each shown in its own times.
 */
public class FilterTrack extends FilterChainGroup {

    public FilterTrack() {
        super();
    }

    /** Makes this layer the track's only one. */
    public void setLayer(GpuLayer layer) {
        items.clear();
        addItem(layer);
    }
}
