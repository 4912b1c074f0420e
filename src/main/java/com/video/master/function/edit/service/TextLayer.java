/*
 * Holds one text sticker as a drawable layer: its bean and an offset already scaled to target
 * dimensions, which the renderer translates the layer matrix by when it builds each frame.
 */
package com.video.master.function.edit.service;

import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.gpuimage.filter.animation.GpuLayer;

public class TextLayer extends GpuLayer {
    private StickerBean textBean;
    /**
     * Offsets are in target units; convertX and convertY map them when the matrix is built.
     */
    private float offsetX;
    private float offsetY;

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public StickerBean getTextBean() {
        return textBean;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setTextBean(StickerBean textBean) {
        this.textBean = textBean;
    }
}
