/*
 * Holds a clip path, a start and end time, and the thumbnail bitmaps for that span, exposed
 * through getters only. Two instances are equal when the path and both times match.
 */
package com.video.master.function.edit.trim;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TrimFrameData {
    private String path;
    private long endTime;
    private long startTime;
    private List<Bitmap> thumbnails;

    public TrimFrameData(String path, long startTime, long endTime, List<Bitmap> imgs) {
        thumbnails = new ArrayList<>();
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
        // The caller's list is stored as-is, so the list created just above is discarded and later
        // changes to the caller's list show through getThumbnails.
        thumbnails = imgs;
    }

    public String getPath() {
        return path;
    }
    public List<Bitmap> getThumbnails() {
        return thumbnails;
    }
    public long getEndTime() {
        return endTime;
    }
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null || TrimFrameData.class != obj.getClass()) {
            return false;
        } else {
            TrimFrameData other = (TrimFrameData) obj;
            return Objects.equals(path, other.path) && startTime == other.startTime && endTime == other.endTime;
        }
    }

    @Override
    public int hashCode() {
        // Only the path is hashed, which keeps equal objects with equal hashes; entries differing
        // only in times share a bucket.
        return Objects.hash(path);
    }
}
