package com.video.master.function.template.coords;

/**
 * Implemented by RectScaler's factories. apply writes only the flipped (position) coordinates.
 */
public interface Scaler {
    /**
     * Places a region inside the view and stores it in the given coordinates.
     *
     * @param viewWidth  The current viewport width in pixels.
     * @param viewHeight The current viewport height in pixels.
     * @param coordsPair The coordinates that receive the computed region.
     */
    void apply(int viewWidth, int viewHeight, TexCoordPair coordsPair);
}
