/*
 * Holds one sticker image for export: its bitmap, a position, the video's size and the output
 * size. It is a plain holder with setters and getters that do no checks. In the shown code,
 * createImages in TextStickerWidget sets only the bitmap, so the other fields keep their default
 * of 0 unless a caller sets them.
 */
package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;

/** One image of a sticker placed in the exported video: where it sits and at which sizes. */
public class StickerImage {
    /**
     * Can be null when the sticker's frame file cannot be decoded.
     */
    private Bitmap bitmap;
    private float x;
    private float y;
    private int videoWidth;
    private int videoHeight;
    private int outputWidth;
    private int outputHeight;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }
}
