/*
 * Holds one boolean set at construction; its field is public and can be changed.
 */
package com.video.master.function.shot.state;

public class ShotOption {
    public boolean enabled;

    public ShotOption(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
