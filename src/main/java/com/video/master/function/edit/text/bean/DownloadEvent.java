/*
 * Carries one font download's id, list row and state from the downloader to the text panel. Those
 * three are fixed at construction, and progress is the only field that changes.
 */
package com.video.master.function.edit.text.bean;

import com.video.master.wowhttp.DownloadState;

/** Download state of a font of the text panel, for the list row at {@link #getPosition()}. */
public class DownloadEvent {
    private final long id;
    private final int position;
    private final DownloadState state;
    /**
     * Zero until setProgress is called, since the constructor does not take it.
     */
    private int progress;

    public DownloadEvent(long id, int position, DownloadState state) {
        this.id = id;
        this.position = position;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public long getDownloadId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
