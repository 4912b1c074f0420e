package com.video.master.function.edit.music.volume;

/** Shows the first "more music" guide on the music track at (x, y). */
public class MusicTrackEvent {
    private final int x;
    private final int y;

    public MusicTrackEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
