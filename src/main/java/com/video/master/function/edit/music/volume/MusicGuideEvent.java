package com.video.master.function.edit.music.volume;

/** Shows the music volume guide pointing at (x, y). */
public class MusicGuideEvent {
    private final int x;
    private final int y;

    public MusicGuideEvent(int x, int y) {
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
