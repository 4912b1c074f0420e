package com.video.master.gpuimage.filter.animation;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A layer of one solid colour (a cover, a mask, a fade to black...), animated like any layer.
 * Without a size it covers the output it is drawn on.
 */
public class AnimationFilter extends GpuLayer {
    private int color = Color.BLACK;
    private Bitmap colorBitmap;
    private int trackIndex;

    public AnimationFilter() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            colorBitmap = null;
            setTextureId(-1);
        }
    }

    public int getBackgroundColor() {
        return color;
    }

    public void setBackgroundColor(int color) {
        setColor(color);
    }

    public int getFillColor() {
        return color;
    }

    public void setFillColor(int color) {
        setColor(color);
    }

    /** Which track the layer belongs to; -1 for none. */
    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setOutputWidth(int width) {
        setSurfaceSize(width, surfaceHeight);
    }

    public void setOutputHeight(int height) {
        setSurfaceSize(surfaceWidth, height);
    }

    /** A one-pixel picture of the colour, stretched over the layer. */
    @Override
    public Bitmap getBitmap() {
        if (colorBitmap == null || colorBitmap.isRecycled()) {
            colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            colorBitmap.eraseColor(color);
        }
        return colorBitmap;
    }

    @Override
    public Object getSource() {
        return getBitmap();
    }

    @Override
    public float getDisplayWidth() {
        float width = super.getDisplayWidth();
        return width > 0 ? width : surfaceWidth;
    }

    @Override
    public float getDisplayHeight() {
        float height = super.getDisplayHeight();
        return height > 0 ? height : surfaceHeight;
    }
}
