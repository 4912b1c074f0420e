package com.video.master.camera;

/**
 * Camera settings shared by the camera screens: the preview size that the preview layout takes
 * its ratio from.
 */
public class CameraSettings {

    public static class PreviewSize {
        public final int width;
        public final int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
