package com.video.master.function.edit.track;

/**
 * One item on an editor track (a sticker, a text, a music piece, an effect, a magic stroke): the
 * item itself, the track row it sits on, and its time range on the timeline in milliseconds.
 */
public class TrackDataWrapper<T> {
    public T data;
    private int trackIndex;
    private long startTime;
    private long endTime;

    public TrackDataWrapper(T data) {
        this.data = data;
    }

    public static <T> TrackDataWrapper<T> wrap(T data) {
        return new TrackDataWrapper<>(data);
    }

    /**
     * Places the item on row trackIndex from startTime to endTime.
     */
    public void set(int trackIndex, long startTime, long endTime) {
        this.trackIndex = trackIndex;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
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
}
