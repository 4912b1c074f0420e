package com.video.master.av.edit;

import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.VideoSize;

/** The output frame for a source of the given size under a scale type and an output ratio. */
public final class CropSizeHelper {

    private CropSizeHelper() {
    }

    /**
     * The frame of the output ratio that holds the whole upright picture (FIT, NONE) or lies inside
     * it (FULL). The size is given back in the source's stored orientation (a rotated source is
     * turned upright for the fit and back afterwards). Unless exact, sizes are rounded down to
     * even numbers, as the encoder needs.
     */
    public static VideoSize calculate(GPUImageScaleType scaleType, VideoCropRatio ratio, int width, int height,
                                      boolean exact, boolean rotated) {
        float displayW = rotated ? height : width;
        float displayH = rotated ? width : height;
        float target = ratio != null ? ratio.getRatio() : displayW / displayH;
        boolean wider = displayW / displayH > target;
        float outW;
        float outH;
        if (scaleType == GPUImageScaleType.FULL) {
            outW = wider ? displayH * target : displayW;
            outH = wider ? displayH : displayW / target;
        } else {
            outW = wider ? displayW : displayH * target;
            outH = wider ? displayW / target : displayH;
        }
        int w = Math.round(rotated ? outH : outW);
        int h = Math.round(rotated ? outW : outH);
        if (!exact) {
            w = w / 2 * 2;
            h = h / 2 * 2;
        }
        VideoSize size = new VideoSize();
        size.setWidth(w);
        size.setHeight(h);
        return size;
    }
}
