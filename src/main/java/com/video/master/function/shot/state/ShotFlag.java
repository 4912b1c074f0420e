/*
 * Holds one boolean flag, fixed at construction and exposed through a getter.
 */
package com.video.master.function.shot.state;

public class ShotFlag {
    private boolean enabled;

    public ShotFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
