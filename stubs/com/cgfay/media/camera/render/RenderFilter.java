// Stand-in for the camera library's render filter base (com.cgfay.media, not served by any registry):
// the filter that the recorder runs on each camera frame, here with the members the app's renderer uses.
package com.cgfay.media.camera.render;

public abstract class RenderFilter {
    /** Output width and height. */
    public int outputWidth;
    public int outputHeight;
    /** The camera textures: the one shown and the second one of dual mode. */
    public int primaryTextureId;
    public int secondaryTextureId;
    private boolean dualMode;

    /** Whether dual mode (two camera layers) is on. */
    public boolean isDualMode() {
        return dualMode;
    }

    /** The output size the recorder renders at. */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Releases what the filter holds. */
    public void release() {
    }

    /** Draws the frame from the two camera textures; returns the texture drawn into. */
    public abstract int drawFrame(int textureId, int secondTextureId);

    public void setDualMode(boolean dualMode) {
        this.dualMode = dualMode;
    }

    /** Swaps the two camera layers. */
    public void swapTextures() {
        int shown = primaryTextureId;
        primaryTextureId = secondaryTextureId;
        secondaryTextureId = shown;
    }
}
