package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One frame of an animated background: its picture, how long it shows, the file it was decoded
 * from, and (once placed on the video) its start and end time in milliseconds. A still item fills
 * the whole frame instead of keeping its own aspect.
 */
public class AnimBackgroundItem {
    private Drawable drawable;
    private int duration;
    private String path;
    private long startTime;
    private long endTime;
    private boolean still;
    /** Drawn fully opaque unless set otherwise. */
    private float opacity = 1f;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Bitmap getBitmap() {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isStill() {
        return still;
    }

    public void setStill(boolean still) {
        this.still = still;
    }

    /** The one span in which the item shows: from its start time to its end time. */
    public long[] getDurations() {
        return new long[]{endTime - startTime};
    }

    public long[] getOffsets() {
        return new long[]{startTime};
    }
}
