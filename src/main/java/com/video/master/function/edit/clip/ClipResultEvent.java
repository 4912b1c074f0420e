package com.video.master.function.edit.clip;

/**
 * Posted when the clip picker closes: changed is set when clips were added to the edit.
 */
public class ClipResultEvent {
    private final boolean changed;

    public ClipResultEvent(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }
}
