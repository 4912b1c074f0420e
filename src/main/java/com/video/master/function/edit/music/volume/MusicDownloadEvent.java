/*
 * Carries one music item's download state and progress value, keyed by the music id; its fields
 * are final and set only by the constructor.
 */
package com.video.master.function.edit.music.volume;

import com.video.master.wowhttp.DownloadState;

/** Download progress of one music item. */
public class MusicDownloadEvent {
    private final String musicId;
    private final DownloadState downloadState;
    private final int progress;

    public MusicDownloadEvent(String musicId, DownloadState downloadState, int progress) {
        this.musicId = musicId;
        this.downloadState = downloadState;
        this.progress = progress;
    }

    public String getMusicId() {
        return musicId;
    }

    /**
     * Returns the same field as getDownloadState.
     */
    public DownloadState getState() {
        return downloadState;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public int getProgress() {
        return progress;
    }
}
