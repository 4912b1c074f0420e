package com.video.master.function.superpower.event;

/** The super-power store's list was loaded (isSuccess), or could not be. */
public class MaterialListLoadedEvent {
    public final boolean isSuccess;

    public MaterialListLoadedEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
