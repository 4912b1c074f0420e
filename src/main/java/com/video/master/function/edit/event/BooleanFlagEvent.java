/*
 * Immutable event carrying one boolean, set at construction and read through isEnabled.
 */
package com.video.master.function.edit.event;

public class BooleanFlagEvent {
    private boolean enabled;

    public BooleanFlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
