package com.video.master.function.edit.music.volume;

/**
 * The music add page closed: the music panel takes the track's start position, and resets when
 * the music was deleted or reset.
 */
public class MusicAddEvent {
    private final boolean deleted;
    private final int startPosition;
    private final int insertIndex;
    private final boolean reset;
    private String musicPath;

    public MusicAddEvent(boolean deleted, int startPosition, int insertIndex) {
        this(deleted, startPosition, insertIndex, false);
    }

    public MusicAddEvent(boolean deleted, int startPosition, int insertIndex, boolean reset) {
        this.deleted = deleted;
        this.startPosition = startPosition;
        this.insertIndex = insertIndex;
        this.reset = reset;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    public boolean isReset() {
        return reset;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }
}
