/*
 * Unit of work that AlarmScheduler runs when its alarm fires.
 */
package com.video.master.schedule;

public interface ScheduledTask {
    void run();
}
