// Stand-in for the camera library's texture rotation table (com.cgfay.media, not served by any registry).
package com.cgfay.media.opengl.util;

public class TextureCoords {
    /** Texture coordinates of an unrotated frame: bottom left, bottom right, top left, top right. */
    public static final float[] NO_ROTATION = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };
}
