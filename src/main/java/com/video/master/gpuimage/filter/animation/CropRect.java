package com.video.master.gpuimage.filter.animation;

/**
 * The part of the output a filter draws into, as fractions of the output: left to right across,
 * top to bottom down. (0, 0.5, 0, 1) is the left half.
 */
public class CropRect {
    private float left;
    private float right;
    private float top;
    private float bottom;

    /** The whole output. */
    public CropRect() {
        this(0f, 1f, 0f, 1f);
    }

    public CropRect(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }
}
