// Stand-in for the camera library's render filter base (com.cgfay.media, not served by any registry):
// the filter that the recorder runs on each camera frame, here with the members the app's renderer uses.
package com.cgfay.media.camera.render;

public abstract class g {
    /** Output width and height. */
    public int c;
    public int d;
    /** The camera textures: the one shown and the second one of dual mode. */
    public int e;
    public int f;
    private boolean dualMode;

    /** Whether dual mode (two camera layers) is on. */
    public boolean a() {
        return dualMode;
    }

    /** The output size the recorder renders at. */
    public void a(int width, int height) {
        c = width;
        d = height;
    }

    /** Releases what the filter holds. */
    public void b() {
    }

    /** Draws the frame from the two camera textures; returns the texture drawn into. */
    public abstract int c(int textureId, int secondTextureId);

    public void d(boolean dualMode) {
        this.dualMode = dualMode;
    }

    /** Swaps the two camera layers. */
    public void f() {
        int shown = e;
        e = f;
        f = shown;
    }
}
