package com.video.master.function.edit.text.bean;

import android.graphics.Bitmap;

/**
 * One image of a text or sticker in the exported video: its file (or rendered bitmap), its place
 * and size on the preview surface (the source) and the video's size (the target) that they are
 * scaled to, its rotation and its time range in ms.
 */
public class StickerBean implements Cloneable {
    private String path;
    private Bitmap bitmap;
    private float x;
    private float y;
    private float width;
    private float height;
    private float rotation;
    private long startTime;
    private long endTime;
    private float sourceWidth;
    private float sourceHeight;
    private float targetWidth;
    private float targetHeight;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Width of the preview surface that x, y and the size are measured on. */
    public float getSourceWidth() {
        return sourceWidth;
    }

    public void setSurfaceWidth(float surfaceWidth) {
        this.sourceWidth = surfaceWidth;
    }

    public float getSourceHeight() {
        return sourceHeight;
    }

    public void setSurfaceHeight(float surfaceHeight) {
        this.sourceHeight = surfaceHeight;
    }

    /** Width of the exported video. */
    public float getTargetWidth() {
        return targetWidth;
    }

    public void setVideoWidth(float videoWidth) {
        this.targetWidth = videoWidth;
    }

    public float getTargetHeight() {
        return targetHeight;
    }

    public void setVideoHeight(float videoHeight) {
        this.targetHeight = videoHeight;
    }

    public StickerBean copy() {
        try {
            return (StickerBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
