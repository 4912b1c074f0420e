package com.video.master.gpuimage;

import android.content.Context;

import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;

/**
 * The editor's video renderer: a GPUImage whose filter is the editor's output group, with an
 * overlay (a theme's frame, texts...) drawn as the group's last filter.
 */
public class GpuRenderer extends GPUImage {
    private FilterGroup outputGroup;
    private ImageFilter overlayFilter;

    public GpuRenderer(Context context) {
        super(context);
    }

    /**
     * Sets the group the video is drawn through; the overlay, if any, stays last in it (put back on
     * the GL thread, after what was queued before, such as the overlay taken out to be drawn anew).
     */
    public void setFilterGroup(FilterGroup group) {
        setFilter(group);
        runOnDraw(() -> {
            if (group != null && overlayFilter != null && !group.getFilters().contains(overlayFilter)) {
                group.addFilter(overlayFilter);
                group.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    @Override
    public void setFilter(ImageFilter newFilter) {
        if (newFilter instanceof FilterGroup) {
            outputGroup = (FilterGroup) newFilter;
        }
        super.setFilter(newFilter);
    }

    /** Sets the filter, then runs the task on the GL thread once it is in place. */
    public void setFilterAsync(ImageFilter newFilter, Runnable done) {
        setFilter(newFilter);
        if (done != null) {
            runOnGlThread(done);
        }
    }

    /** Replaces the overlay drawn over the video (null removes it). */
    public void setOverlayFilter(final ImageFilter overlay) {
        final ImageFilter old = overlayFilter;
        overlayFilter = overlay;
        runOnGlThread(() -> {
            if (outputGroup == null) {
                return;
            }
            if (old != null) {
                outputGroup.removeFilter(old);
            }
            if (overlay != null) {
                outputGroup.addFilter(overlay);
            }
            outputGroup.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    public ImageFilter getOverlayFilter() {
        return overlayFilter;
    }
}
