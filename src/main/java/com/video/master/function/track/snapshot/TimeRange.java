/*
 * Half-open time interval [start, end) on one layer; contains is false for every time when end is
 * not after start.
 */
package com.video.master.function.track.snapshot;

public class TimeRange {
    public final long start;
    public final long end;
    public final int layer;

    public TimeRange(final long start, final long end, final int layer) {
        this.start = start;
        this.end = end;
        this.layer = layer;
    }

    public boolean contains(final long time) {
        return (end - start) > 0 && time >= start && time < end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
