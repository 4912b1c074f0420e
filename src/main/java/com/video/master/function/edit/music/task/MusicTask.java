package com.video.master.function.edit.music.task;

/**
 * Subclasses must implement both run() from Runnable and runTask().
 */
public abstract class MusicTask implements Runnable{

    public abstract void runTask();
}
