package com.video.master.function.edit.music.volume;

/** The music clip was confirmed (or not) at a position of the video, in ms. */
public class MusicConfirmEvent {
    private final boolean confirmed;
    private final int position;

    public MusicConfirmEvent(boolean confirmed, int position) {
        this.confirmed = confirmed;
        this.position = position;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getPosition() {
        return position;
    }
}
