/*
 * Lifecycle base for a task: start sets the volatile running flag and then calls onStart and
 * onSchedule in that order, while stop clears the flag before calling onStop.
 */
package com.video.master.alarm;

public abstract class ScheduledTask {

    protected volatile boolean running = false;

    public final boolean isRunning(){
        return running;
    }

    public final void start(){
        this.running = true;
        onStart();
        onSchedule();
    }

    public final void stop(){
        this.running = false;
        onStop();
    }

    public abstract void onStart();

    public abstract void onSchedule();

    public abstract void onStop();
}
