/*
 * Holds one face placement parsed by Gson: position, per-axis scale, rotation and a mouth offset
 * come from the JSON keys in the annotations. The pivot for scaling or rotating has no annotation
 * and is the only part with setters.
 */
package com.video.master.function.joke.entity;

import com.google.gson.annotations.SerializedName;

public class FaceTransformParams {

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getMouthY() {
        return mouthY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Only the pivot can change after parsing; every other value is read-only.
     */
    public void setPivotX(float mPivotX) {
        pivotX = mPivotX;
    }

    public void setPivotY(float mPivotY) {
        pivotY = mPivotY;
    }

    @SerializedName("x")
    private float posX;
    @SerializedName("y")
    private float posY;
    private float pivotX; //缩放或旋转的中心 x
    private float pivotY; //缩放或旋转的中心 y
    @SerializedName("scaleX")
    private float scaleX;
    @SerializedName("scaleY")
    private float scaleY;
    @SerializedName("rotate")
    private float rotate;
    @SerializedName("mouthY")
    private float mouthY;  //人嘴相对于人脸有个偏移量。

}
