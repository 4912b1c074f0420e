/*
 * Immutable event holding one int progress value, fixed at construction and read through
 * getProgress.
 */
package com.video.master.function.edit.event;

public class EditProgressEvent {
    private int progress;

    public EditProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
