package com.video.master.gpuimage.filter.art.sticker;

import android.graphics.Bitmap;

import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.BitmapFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera sticker: the picture goes through the sticker's colour look-up table (when it has one),
 * then the sticker's frames are drawn over it, each at its time, the sequence repeating.
 */
public class StickerFilter extends FilterGroup {
    private final BitmapFilter lookupFilter = new BitmapFilter();
    private final AnimatedMatrixFilter frameFilter = new AnimatedMatrixFilter();
    private List<GpuLayer> layers = new ArrayList<>();

    public StickerFilter() {
        super();
        List<ImageFilter> list = new ArrayList<>();
        list.add(frameFilter);
        setFilters(list);
    }

    public Bitmap getBitmap() {
        return lookupFilter.getBitmap();
    }

    /** The look-up table; null leaves the colours as they are. */
    public void setBitmap(final Bitmap bitmap) {
        lookupFilter.setBitmap(bitmap);
        runOnDraw(() -> {
            List<ImageFilter> list = new ArrayList<>();
            if (bitmap != null) {
                list.add(lookupFilter);
            }
            list.add(frameFilter);
            setFilters(list);
        });
    }

    public List<GpuLayer> getLayers() {
        return layers;
    }

    /** The sticker's frames; they repeat over the span of the last frame's end. */
    public void setLayers(List<GpuLayer> frames) {
        final List<GpuLayer> list = frames == null ? new ArrayList<>() : new ArrayList<>(frames);
        long period = 0;
        for (GpuLayer layer : list) {
            period = Math.max(period, layer.getEndTime());
        }
        for (GpuLayer layer : list) {
            layer.setLooping(true);
            layer.setLoopDuration(period);
        }
        layers = list;
        runOnDraw(() -> {
            frameFilter.clear();
            frameFilter.setItems(list);
        });
    }
}
