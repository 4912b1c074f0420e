/*
 * A mutable holder of a video's pixel width and height; the empty constructor leaves both at 0
 * until the setters run.
 */
package com.video.master.utils;

/**
 * 视频的宽高（像素）
 */
public class VideoSize {
    private int width;
    private int height;

    public VideoSize() {
    }

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        // For example, 1920 and 1080 give "1920x1080".
        return width + "x" + height;
    }
}
