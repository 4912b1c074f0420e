package com.video.master.gpuimage.filter.animation;

import android.opengl.Matrix;

/**
 * Rotates a layer's model matrix from one angle to another, in degrees, about the layer's centre
 * (the origin of its model coordinates); positive angles turn clockwise on screen.
 */
public class RotationAnimation extends AnimatedFilterBase {
    private float fromDegrees;
    private float toDegrees;

    public float getFromDegrees() {
        return fromDegrees;
    }

    public void setFromDegrees(float fromDegrees) {
        this.fromDegrees = fromDegrees;
    }

    public float getToDegrees() {
        return toDegrees;
    }

    public void setToDegrees(float toDegrees) {
        this.toDegrees = toDegrees;
    }

    @Override
    protected void onProgress(float progress, AnimatableLayer layer) {
        if (layer == null) {
            return;
        }
        float degrees = fromDegrees + (toDegrees - fromDegrees) * progress;
        Matrix.rotateM(layer.getMatrix(), 0, degrees, 0f, 0f, -1f);
    }
}
