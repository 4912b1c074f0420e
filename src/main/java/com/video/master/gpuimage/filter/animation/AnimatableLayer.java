package com.video.master.gpuimage.filter.animation;

import android.opengl.Matrix;

/**
 * Something an animation moves: a model matrix, an alpha, an offset, and the size of the surface
 * that pixel positions are mapped onto (normalised device coordinates, y up).
 */
public abstract class AnimatableLayer {
    protected final float[] matrix = new float[16];
    protected float alpha = 1f;
    protected float offsetX;
    protected float offsetY;
    protected int surfaceWidth;
    protected int surfaceHeight;

    protected AnimatableLayer() {
        Matrix.setIdentityM(matrix, 0);
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float[] modelMatrix() {
        return matrix;
    }

    public void resetMatrix() {
        Matrix.setIdentityM(matrix, 0);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void updateAlpha(float alpha) {
        setAlpha(alpha);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    /** A horizontal distance in pixels as a distance in device coordinates (the surface is 2 wide). */
    public float mapX(float x) {
        return surfaceWidth == 0 ? 0f : x * 2f / surfaceWidth;
    }

    /** A vertical distance in pixels (downwards) as a distance in device coordinates (upwards). */
    public float mapY(float y) {
        return surfaceHeight == 0 ? 0f : -y * 2f / surfaceHeight;
    }

    public float normalizeX(float x) {
        return mapX(x);
    }

    public float normalizeY(float y) {
        return mapY(y);
    }

    public float convertX(float x) {
        return mapX(x);
    }

    public float convertY(float y) {
        return mapY(y);
    }

    /** The layer's left edge in pixels. */
    public abstract float x();

    /** The layer's top edge in pixels. */
    public abstract float y();
}
