package com.video.master.gpuimage.filter.animation;

import android.opengl.Matrix;

/**
 * Moves a layer by a distance in pixels that goes from (fromX, fromY) to (toX, toY).
 */
public class TranslateAnimation2 extends AnimatedFilterBase {
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
    private boolean clampEdges;

    public TranslateAnimation2() {
    }

    public TranslateAnimation2(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    public float getFromX() {
        return fromX;
    }

    public void setFromX(float fromX) {
        this.fromX = fromX;
    }

    public float getFromY() {
        return fromY;
    }

    public void setFromY(float fromY) {
        this.fromY = fromY;
    }

    public float getToX() {
        return toX;
    }

    public void setToX(float toX) {
        this.toX = toX;
    }

    public float getToY() {
        return toY;
    }

    public void setToY(float toY) {
        this.toY = toY;
    }

    public TranslateAnimation2 setXRange(float fromX, float toX) {
        this.fromX = fromX;
        this.toX = toX;
        return this;
    }

    public TranslateAnimation2 setYRange(float fromY, float toY) {
        this.fromY = fromY;
        this.toY = toY;
        return this;
    }

    /** A vertical move only. */
    public TranslateAnimation2 moveY(float fromY, float toY) {
        return setYRange(fromY, toY);
    }

    /** Sets one end of the move: index 0 the start x, 1 the start y, 2 the end x, 3 the end y. */
    public TranslateAnimation2 setTranslation(int index, float value) {
        switch (index) {
            case 0:
                fromX = value;
                break;
            case 1:
                fromY = value;
                break;
            case 2:
                toX = value;
                break;
            default:
                toY = value;
                break;
        }
        return this;
    }

    /** Keeps the layer inside the surface: the move never goes past a surface edge. */
    public void setClampEdges(boolean clampEdges) {
        this.clampEdges = clampEdges;
    }

    @Override
    protected void onProgress(float progress, AnimatableLayer layer) {
        if (layer == null) {
            return;
        }
        float x = layer.mapX(fromX + (toX - fromX) * progress);
        float y = layer.mapY(fromY + (toY - fromY) * progress);
        if (clampEdges) {
            x = Math.max(-1f, Math.min(1f, x));
            y = Math.max(-1f, Math.min(1f, y));
        }
        Matrix.translateM(layer.getMatrix(), 0, x, y, 0f);
    }
}
