package com.video.master.image.gl;

/**
 * A pending decode: the caches cancel it when they drop its entry.
 */
public class AdEventReporter<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
