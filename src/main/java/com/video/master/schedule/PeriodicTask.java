/*
 * Base for tasks repeating at a fixed wall-clock interval; markRun stores the run time in prefs
 * under key, and schedule uses it so the first alarm waits only for what remains of the interval.
 */
package com.video.master.schedule;

import android.app.AlarmManager;

import com.video.master.application.AppCore;

public abstract class PeriodicTask implements ScheduledTask {
    private final long intervalMillis;
    private final String key;

    public PeriodicTask(long intervalMillis, String key) {
        this.intervalMillis = intervalMillis;
        this.key = key;
    }

    private long computeDelay() {
        long lastTime = AppCore.getInstance().getPrefs().getLong(key, 0L);
        long now = System.currentTimeMillis();
        // E.g. interval 3600000 with the last run 1000000 ms ago gives 2600000; no stored time
        // means lastTime 0, a negative result, clamped so the task runs at once.
        long delay = intervalMillis - (now - lastTime);
        if (delay < 0) {
            delay = 0;
        }
        return delay;
    }

    public final void markRun() {
        long now = System.currentTimeMillis();
        AppCore.getInstance().getPrefs().putLong(key, now);
    }

    public final void schedule() {
        long now = System.currentTimeMillis();
        long start = now + computeDelay();
        try {
            AlarmScheduler.getInstance().schedule(this, AlarmManager.RTC, start, intervalMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
