package com.video.master.function.edit.music.task;

/**
 * Subclasses must implement both run() from Runnable and runTask().
 */
public abstract class MusicTask implements Runnable{

    /** Set by cancel(); a subclass checks it to stop its work early. */
    protected volatile boolean cancelled;

    public abstract void runTask();

    public void cancel() {
        cancelled = true;
    }
}
