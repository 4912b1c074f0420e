package com.video.master.gpuimage;

import android.content.Context;

import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;

import java.util.List;

/**
 * The editor's video renderer: a GPUImage whose filter is the editor's output group, with an
 * overlay (a theme's frame, texts...) drawn as the group's last filter.
 */
public class GpuRenderer extends GPUImage {
    private FilterGroup outputGroup;
    private ImageFilter overlayFilter;
    /** The clips and music the editor plays; the player decodes and plays them, this draws them. */
    private List<?> clips;
    private String music;

    public GpuRenderer(Context context) {
        super(context);
    }

    /** Sets the group the video is drawn through; the overlay, if any, stays last in it. */
    public void setFilterGroup(FilterGroup group) {
        outputGroup = group;
        if (group != null && overlayFilter != null && !group.getFilters().contains(overlayFilter)) {
            group.addFilter(overlayFilter);
        }
        setFilter(group);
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

    public void setMusic(String music) {
        this.music = music;
    }

    /** Takes the clips to draw and draws the current frame again. */
    public void setClips(List<?> clips) {
        this.clips = clips;
        refresh();
    }

    /** As setClips; the listener is told on the GL thread once the clips are in place. */
    public void setClipsAsync(List<?> clips, final OnPreparedListener listener) {
        this.clips = clips;
        runOnGlThread(() -> {
            if (listener != null) {
                listener.onPrepared();
            }
        });
        refresh();
    }

    public ImageFilter getOverlayFilter() {
        return overlayFilter;
    }
}
