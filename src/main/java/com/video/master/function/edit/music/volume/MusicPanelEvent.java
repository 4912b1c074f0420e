package com.video.master.function.edit.music.volume;

/** The music add page closed: saved (true) or cancelled (false). */
public class MusicPanelEvent {
    private final boolean save;

    public MusicPanelEvent(boolean save) {
        this.save = save;
    }

    public boolean isSave() {
        return save;
    }

    public boolean getData() {
        return save;
    }
}
