package com.video.master.function.template.coords;

import androidx.annotation.FloatRange;

/**
 * This class represents the "flipped" coordinates: top and bottom are stored in the slots
 * that {@link NormalCoords} uses for bottom and top.
 */
public class FlippedCoords extends TextureCoords {

    /**
     * Full clip-space quad with vertices (-1, -1), (1, -1), (-1, 1), (1, 1).
     */
    public FlippedCoords() {
        setBounds(-1.0f, 1.0f, 1.0f, -1.0f);
    }

    @Override
    public void setLeft(float left) {
        coords[0] = left;
        coords[4] = left;
    }

    @Override
    public void setTop(float top) {
        coords[5] = top;
        coords[7] = top;
    }

    @Override
    public void setRight(float right) {
        coords[2] = right;
        coords[6] = right;
    }

    @Override
    public void setBottom(float bottom) {
        coords[1] = bottom;
        coords[3] = bottom;
    }

    /**
     * Centers the largest region of the target's aspect that fits the view. View 1000x500 with
     * target 1000x1000 gives region u 0.25..0.75, v 0..1, clip x -0.5..0.5.
     */
    public void setAspectCrop(int viewWidth, int viewHeight, int targetWidth, int targetHeight) {
        float w = viewWidth;
        float h = viewHeight;
        float imageAspectRatio = targetWidth / (float) targetHeight;
        int newWidth, newHeight;
        if (imageAspectRatio > w / h) {
            newHeight = (int) (w / imageAspectRatio);
            newWidth = viewWidth;
        } else {
            newWidth = (int) (imageAspectRatio * h);
            newHeight = viewHeight;
        }
        setRegion(((viewWidth - newWidth) / 2f) / w,
                ((viewHeight - newHeight) / 2f) / h,
                ((viewWidth + newWidth) / 2f) / w,
                ((viewHeight + newHeight) / 2f) / h,
                true);
    }

    /**
     * Negates both y pairs in place. setTop writes slots 5 and 7 while getTop reads slot 1, so
     * each value flips exactly once.
     */
    public void flip() {
        setTop(-getBottom());
        setBottom(-getTop());
    }

    public float getTop() {
        return coords[1];
    }

    public float getBottom() {
        return coords[5];
    }

    /**
     * Sets the region from normalized edges in the range 0..1.
     *
     * @param u0    The normalized x-coordinate at which the region begins.
     * @param v0    The normalized y-coordinate at which the region begins.
     * @param u1    The normalized x-coordinate at which the region ends.
     * @param v1    The normalized y-coordinate at which the region ends.
     * @param flipY If {@code true}, the y-coordinates are flipped.
     */
    public void setRegion(@FloatRange(from = 0.0, to = 1.0) float u0, @FloatRange(from = 0.0, to = 1.0) float v0, @FloatRange(from = 0.0, to = 1.0) float u1, @FloatRange(from = 0.0, to = 1.0) float v1, final boolean flipY) {
        // With flipY, v = 0 maps to +1 and v = 1 maps to -1.
        if (flipY) {
            setBounds(u0 * 2 - 1, 1 - v0 * 2, u1 * 2 - 1, 1 - v1 * 2);
        } else {
            setBounds(u0 * 2 - 1, v0 * 2 - 1, u1 * 2 - 1, v1 * 2 - 1);
        }
    }

}
