package com.video.master.function.edit.music.volume;

/** A music clip range was chosen: start and length in ms (length -1: the whole track). */
public class MusicSelectEvent {
    private final int start;
    private final int length;
    private final boolean done;

    public MusicSelectEvent(int start, int length, boolean done) {
        this.start = start;
        this.length = length;
        this.done = done;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public boolean isDone() {
        return done;
    }
}
