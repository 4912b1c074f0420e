package com.video.master.function.track.base;

import androidx.annotation.Px;

/**
 * Scale is pixels per second: at 96, 1500 ms gives 144 px and 144 px gives 1500 ms. Both
 * conversions truncate toward zero.
 */
public class TimelineScale {
    private float scale;

    public TimelineScale(float scale) {
        this.scale = scale;
    }

    /**
     * milliseconds -> trackWidth
     * @param milliseconds 要转换的毫秒数
     * @return 对应的轨道宽度（像素数）
     */
    public int timeToPixels(long milliseconds) {
        return (int) (scale * milliseconds / 1000);
    }

    /**
     * trackWidth -> milliseconds
     * @param pixels 对应的轨道宽度
     * @return 对应的毫秒数
     */
    public long pixelsToTime(@Px int pixels) {
        return (long) (pixels / scale * 1000);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    public float getScale() {
        return scale;
    }
}
