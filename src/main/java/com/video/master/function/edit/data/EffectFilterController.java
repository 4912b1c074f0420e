/*
 * Keeps the filter chosen for a clip: an index and mode set by callers, and the ImageFilter
 * currently placed in a FilterGroup. replaceFilter and clearFilter first queue texture release for
 * the old filter on the GL thread, then take it out of the group. restoreFilter rebuilds the
 * filter from index without releasing anything. The no-filter state is FilterManager.noFilter,
 * held as current but never added to the group.
 */
package com.video.master.function.edit.data;

import android.opengl.GLSurfaceView;

import androidx.collection.ArrayMap;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.art.stylize.CartonFilter;
import com.video.master.gpuimage.filter.art.stylize.OilPaintingFilter;
import com.video.master.gpuimage.filter.art.flame.FlameFilter;
import com.video.master.gpuimage.filter.art.sticker.FrameStickerFilter;
import com.video.master.image.filter.FilterManager;

public class EffectFilterController {

    /**
     * Null until the first replace, clear or restore; after that it is the filter last added to
     * the group, or noFilter.
     */
    private ImageFilter currentFilter;
    private ImageFilter previousFilter;
    private int mode = 0;
    private int index = 0;

    public EffectFilterController() {
        new ArrayMap<>();
    }

    /**
     * Rebuilds the selected filter from index. Index 0, the original art filter, means no
     * filter: noFilter is kept but never added to the group. Textures of the removed filter are
     * not released here.
     */
    public void restoreFilter(FilterGroup filterGroup) {
        filterGroup.removeFilter(currentFilter);
        if (index == 0) {
            currentFilter = FilterManager.noFilter;
        } else {
            currentFilter = FilterManager.createGpuFilter(WowApplication.getApplication(), index);
            filterGroup.addFilter(currentFilter);
        }
    }

    /**
     * Textures are released only for four filter types, and the release runs later on the GL
     * thread through queueEvent, because GL resources belong to the thread that owns the context.
     * Any other filter type is left as it is.
     */
    private void releaseFilterOnGlThread(GLSurfaceView surfaceView) {
        if (currentFilter == null) return;
        if (currentFilter instanceof FrameStickerFilter) {
            // deleteOwnTextures is referenced through the class, not through the current instance.
            surfaceView.queueEvent(FrameStickerFilter::deleteOwnTextures);
        } else if (currentFilter instanceof CartonFilter) {
            surfaceView.queueEvent(((CartonFilter) currentFilter)::releaseTextures);
        } else if (currentFilter instanceof OilPaintingFilter) {
            surfaceView.queueEvent(((OilPaintingFilter) currentFilter)::releaseTextures);
        } else if (currentFilter instanceof FlameFilter) {
            surfaceView.queueEvent(((FlameFilter) currentFilter)::releaseTextures);
        }
    }

    public void replaceFilter(FilterGroup filterGroup, ImageFilter f, GLSurfaceView surfaceView) {
        // The release is only queued, so the old filter leaves the group before its textures are
        // actually freed.
        releaseFilterOnGlThread(surfaceView);
        filterGroup.removeFilter(currentFilter);
        filterGroup.addFilter(f);
        currentFilter = f;
    }

    public void clearFilter(FilterGroup filterGroup, GLSurfaceView surfaceView) {
        releaseFilterOnGlThread(surfaceView);
        filterGroup.removeFilter(currentFilter);
        // As with index 0 in restoreFilter, noFilter replaces the old filter without being added
        // to the group.
        currentFilter = FilterManager.noFilter;
    }

    public ImageFilter getCurrentFilter() {
        return currentFilter;
    }

    public ImageFilter getPreviousFilter() {
        return previousFilter;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Read by restoreFilter to decide which filter to build; setting it alone changes nothing in
     * the group.
     */
    public void setIndex(int index) {
        this.index = index;
    }

}
