/*
 * Holds one boolean flag, fixed at construction and exposed through a getter.
 */
package com.video.master.function.shot.state;

public class ShotToggle {
    private boolean enabled;

    public ShotToggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
