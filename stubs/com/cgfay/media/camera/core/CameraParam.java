// Stand-in for the camera library's camera parameters (com.cgfay.media, not served by any registry):
// the one set of settings that the recorder and the screen share.
package com.cgfay.media.camera.core;

public class CameraParam {
    private static final CameraParam INSTANCE = new CameraParam();

    /** Whether the back camera is the one in use. */
    public boolean backCamera = true;
    public boolean flashOn;

    public static CameraParam getInstance() {
        return INSTANCE;
    }

    public boolean isBackCamera() {
        return backCamera;
    }
}
