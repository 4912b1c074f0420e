package com.video.master.av.edit;

/**
 * The output frame's ratio. The order is the ratio panel's button order (Instagram square,
 * Instagram portrait, YouTube, TikTok, then the source's own ratio, which setRatio fills in).
 */
public enum VideoCropRatio {
    INS_RECT(1, 1),
    INS_PORTRAIT(4, 5),
    YOUTUBE(16, 9),
    MUSICALLY(9, 16),
    CUSTOM(1, 1);

    private int width;
    private int height;

    VideoCropRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRatio(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    /** width / height */
    public float getRatio() {
        return width / (float) height;
    }
}
