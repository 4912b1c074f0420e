package com.video.master.gpuimage.edit;

/**
 * What a renderer shares with the screens that change its filters: the lock they hold while they
 * change them, so a frame is never drawn half changed.
 */
public class EditContext {
    private final Object lock = new Object();

    public Object getLock() {
        return lock;
    }
}
