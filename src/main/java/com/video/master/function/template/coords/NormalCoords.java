/*
 * Writes each edge into the eight-float layout as (left, top), (right, top), (left, bottom),
 * (right, bottom), the order a four-vertex triangle strip uses; by default the quad spans 0..1
 * with top at 1.
 */
package com.video.master.function.template.coords;

public class NormalCoords extends TextureCoords {

    public NormalCoords() {
        setBounds(0.0f, 1.0f, 1.0f, 0.0f);
    }

    @Override
    public void setLeft(float left) {
        coords[0] = left;
        coords[4] = left;
    }

    @Override
    public void setTop(float top) {
        coords[1] = top;
        coords[3] = top;
    }

    @Override
    public void setRight(float right) {
        coords[2] = right;
        coords[6] = right;
    }

    @Override
    public void setBottom(float bottom) {
        coords[5] = bottom;
        coords[7] = bottom;
    }
}
