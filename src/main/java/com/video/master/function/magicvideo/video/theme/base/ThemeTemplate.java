package com.video.master.function.magicvideo.video.theme.base;

import android.graphics.Rect;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.magicvideo.video.theme.ThemeResources;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * A vanish-magic theme: the theme's background picture is the clip, the cut-out person is a layer
 * over it (animated by {@link #createLayerFilter}), and an effect filter (particles) goes on top.
 * The base theme has no effect and shows the person as it is over the clip.
 */
public class ThemeTemplate {
    private final ThemeResources themeResources;
    private int width;
    private int height;
    private MediaClip mediaClip;
    private Rect displayRect;

    public ThemeTemplate(ThemeResources themeResources) {
        this.themeResources = themeResources;
    }

    /**
     * Builds the clip and the filters for an output of width x height, with the cut-out person
     * drawn into displayRect; the filter is null when there is no person.
     */
    public FilterGroup build(int width, int height, MediaClip defaultClip, String personPath, Rect displayRect) {
        this.width = width;
        this.height = height;
        this.displayRect = displayRect;
        MediaClip background = createBackgroundClip();
        this.mediaClip = background != null ? background : defaultClip;
        FilterGroup group = new FilterGroup();
        if (personPath != null) {
            GpuLayer person = new GpuLayer();
            person.setBitmapPath(personPath);
            person.setX(displayRect.left);
            person.setY(displayRect.top);
            person.setWidth(displayRect.width());
            person.setHeight(displayRect.height());
            group.addFilter(createLayerFilter(person));
        }
        ImageFilter effect = createEffectFilter();
        if (effect != null) {
            group.addFilter(effect);
        }
        return group;
    }

    public ImageFilter createEffectFilter() {
        return null;
    }

    /** The clip to show under the person; null keeps the photo that the person was cut from. */
    public MediaClip createBackgroundClip() {
        return null;
    }

    protected ImageFilter createLayerFilter(GpuLayer gpuLayer) {
        FilterChainGroup filter = new FilterChainGroup();
        filter.addLayer(gpuLayer);
        return filter;
    }

    public ThemeResources getThemeResources() {
        return themeResources;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    public Rect getDisplayRect() {
        return displayRect;
    }
}
