/*
 * Interpolates an x and a y scale factor linearly by the animation's progress and multiplies them
 * into the layer's model matrix, leaving z unscaled. All four ends default to 1, so an animation
 * with nothing set leaves the layer's size unchanged. The short accessors such as getFromX and
 * setScaleRange read and write the same four fields as the long ones.
 */
package com.video.master.gpuimage.filter.animation;

import android.opengl.Matrix;

/**
 * Scales a layer's model matrix from one scale to another (about the layer's centre, which is the
 * origin of its model coordinates).
 */
public class ScaleAnimation2 extends AnimatedFilterBase {
    private float fromScaleX = 1f;
    private float fromScaleY = 1f;
    private float toScaleX = 1f;
    private float toScaleY = 1f;
    private boolean scaleFromCenter = true;

    public ScaleAnimation2() {
    }

    /**
     * The arguments go from and to for x, then from and to for y, not as x, y pairs.
     */
    public ScaleAnimation2(float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        this.fromScaleX = fromScaleX;
        this.toScaleX = toScaleX;
        this.fromScaleY = fromScaleY;
        this.toScaleY = toScaleY;
    }

    public float getFromScaleX() {
        return fromScaleX;
    }

    public void setFromScaleX(float fromScaleX) {
        this.fromScaleX = fromScaleX;
    }

    public float getFromScaleY() {
        return fromScaleY;
    }

    public void setFromScaleY(float fromScaleY) {
        this.fromScaleY = fromScaleY;
    }

    public float getToScaleX() {
        return toScaleX;
    }

    public void setToScaleX(float toScaleX) {
        this.toScaleX = toScaleX;
    }

    public float getToScaleY() {
        return toScaleY;
    }

    public void setToScaleY(float toScaleY) {
        this.toScaleY = toScaleY;
    }

    public float getFromX() {
        return fromScaleX;
    }

    public void setFromX(float fromX) {
        fromScaleX = fromX;
    }

    public float getFromY() {
        return fromScaleY;
    }

    public void setFromY(float fromY) {
        fromScaleY = fromY;
    }

    public float getToX() {
        return toScaleX;
    }

    public void setToX(float toX) {
        toScaleX = toX;
    }

    public float getToY() {
        return toScaleY;
    }

    public void setToY(float toY) {
        toScaleY = toY;
    }

    public boolean getPivotCenter() {
        return scaleFromCenter;
    }

    public void setPivotCenter(boolean pivotCenter) {
        scaleFromCenter = pivotCenter;
    }

    /** The same scale range on both axes. */
    public ScaleAnimation2 setScaleRange(float from, float to) {
        // Gives both axes the same ends, so the layer scales uniformly.
        fromScaleX = fromScaleY = from;
        toScaleX = toScaleY = to;
        return this;
    }

    public boolean getScaleFromCenter() {
        return scaleFromCenter;
    }

    public void setScaleFromCenter(boolean scaleFromCenter) {
        this.scaleFromCenter = scaleFromCenter;
    }

    public void setFromCenter(boolean fromCenter) {
        setScaleFromCenter(fromCenter);
    }

    @Override
    protected void onProgress(float progress, AnimatableLayer layer) {
        if (layer == null) {
            return;
        }
        // The factor moves linearly between the ends; for example, from 1 to 2 at progress 0.25
        // gives 1.25.
        float sx = fromScaleX + (toScaleX - fromScaleX) * progress;
        float sy = fromScaleY + (toScaleY - fromScaleY) * progress;
        // Matrix.scaleM scales the matrix in place, so this scale combines with whatever earlier
        // steps have already put into the layer's matrix.
        Matrix.scaleM(layer.getMatrix(), 0, sx, sy, 1f);
    }
}
