package com.video.master.gpuimage.util;

/**
 * The quad and texture coordinates that filters draw with (triangle strip order).
 */
public final class TextureCoordUtil {
    public static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private TextureCoordUtil() {
    }
}
