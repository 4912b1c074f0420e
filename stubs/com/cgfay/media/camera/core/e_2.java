// Stand-in for the camera library's camera parameters (com.cgfay.media, not served by any registry):
// the one set of settings that the recorder and the screen share.
package com.cgfay.media.camera.core;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    /** Whether the back camera is the one in use. */
    public boolean backCamera = true;
    public boolean flashOn;

    public static e_2 a() {
        return INSTANCE;
    }

    public boolean b() {
        return backCamera;
    }
}
