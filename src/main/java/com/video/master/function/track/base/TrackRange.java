/*
 * Holds the top pixel offset of one track's vertical range.
 */
package com.video.master.function.track.base;

public class TrackRange {

    // 轨道顶部位置
    public final int start;

    public TrackRange(int start, int end) {
        this.start = start;
    }
}
