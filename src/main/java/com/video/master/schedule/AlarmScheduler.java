/*
 * Multiplexes many scheduled tasks onto one AlarmManager alarm per alarm type. For each type it
 * keeps a map of task to TaskEntry and arms a single PendingIntent for the earliest trigger time;
 * when that alarm's broadcast arrives, the inner receiver calls fireAlarm, which runs the earliest
 * task, pushes its trigger forward by its interval, and arms the alarm again for the new earliest
 * entry. init must run before getInstance returns anything but null.
 */
package com.video.master.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmScheduler {

    private final AlarmManager alarmManager;
    /**
     * Maps each of the four actions back to its alarm type; the receiver is registered on the
     * application context in the constructor.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_ALARM_RTC.equals(action)) {
                fireAlarm(AlarmManager.RTC);
            } else if (ACTION_ALARM_RTC_WAKEUP.equals(action)) {
                fireAlarm(AlarmManager.RTC_WAKEUP);
            } else if (ACTION_ALARM_ELAPSED_REALTIME.equals(action)) {
                fireAlarm(AlarmManager.ELAPSED_REALTIME);
            } else if (ACTION_ALARM_ELAPSED_REALTIME_WAKEUP.equals(action)) {
                fireAlarm(AlarmManager.ELAPSED_REALTIME_WAKEUP);
            }
        }
    };

    private final Context context;
    private static AlarmScheduler instance;
    private final TaskComparator comparator = new TaskComparator();

    /**
     * Keyed by alarm type; each inner map holds at most one entry per task, since equal tasks
     * replace each other.
     */
    private final SparseArray<Map<ScheduledTask, TaskEntry>> taskMap = new SparseArray<>();

    private AlarmScheduler(Application app) {
        context = app.getApplicationContext();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ALARM_RTC);
        intentFilter.addAction(ACTION_ALARM_RTC_WAKEUP);
        intentFilter.addAction(ACTION_ALARM_ELAPSED_REALTIME);
        intentFilter.addAction(ACTION_ALARM_ELAPSED_REALTIME_WAKEUP);
        context.registerReceiver(receiver, intentFilter);
    }

    private static final String ACTION_ALARM_RTC = "com.video.master.action_schedule_task_alarm_rtc";
    private static final String ACTION_ALARM_RTC_WAKEUP =
            "com.video.master.action_schedule_task_alarm_rtc_wakeup";
    private static final String ACTION_ALARM_ELAPSED_REALTIME =
            "com.video.master.action_schedule_task_alarm_elapsed_realtime";
    private static final String ACTION_ALARM_ELAPSED_REALTIME_WAKEUP =
            "com.video.master.action_schedule_task_alarm_elapsed_realtime_wakeup";

    /**
     * Returns whether the task was scheduled, but always cancels the whole alarm for the type, so
     * callers must re-arm it for any tasks left, as schedule does right after.
     */
    private boolean cancelTask(ScheduledTask task, int alarmType) {
        boolean mapResult = false;
        if (getTasks(alarmType).remove(task) != null) {
            mapResult = true;
        }
        PendingIntent pendingIntent = pendingIntents.get(alarmType);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntents.remove(alarmType);
        }
        return mapResult;
    }

    /**
     * Creates and stores an empty map on first use, so callers never get null.
     */
    private Map<ScheduledTask, TaskEntry> getTasks(int alarmType) {
        Map<ScheduledTask, TaskEntry> map = taskMap.get(alarmType);
        if (map == null) {
            map = new HashMap<>();
            taskMap.put(alarmType, map);
        }
        return map;
    }

    public static AlarmScheduler getInstance() {
        return instance;
    }

    public void schedule(ScheduledTask task, int alarmType, long triggerAtMillis,
                         long intervalMillis) {
        if (intervalMillis < 0) {
            throw new IllegalArgumentException("intervalMillis must be >= 0");
        }
        // Any earlier entry for the same task and type is dropped first, so calling again
        // reschedules rather than adding a duplicate.
        cancelTask(task, alarmType);
        Map<ScheduledTask, TaskEntry> tasks = getTasks(alarmType);
        tasks.put(task, new TaskEntry(task, alarmType, triggerAtMillis, intervalMillis));
        scheduleAlarm(tasks, alarmType);
    }

    /**
     * Sorts the given list in place; callers pass a fresh copy of the map values, and both make
     * sure the map is not empty first.
     */
    private TaskEntry earliestTask(List<TaskEntry> taskList) {
        if (taskList.size() <= 0) {
            throw new IllegalArgumentException("taskList size be > 0");
        }
        Collections.sort(taskList, comparator);
        return taskList.get(0);
    }

    private static class TaskEntry {
        private long triggerAtMillis;
        private ScheduledTask task;
        private final boolean repeating;
        private final int alarmType;
        private final long intervalMillis;

        TaskEntry(ScheduledTask task, int alarmType, long triggerAtMillis, long intervalMillis) {
            this.task = task;
            this.alarmType = alarmType;
            this.triggerAtMillis = triggerAtMillis;
            this.intervalMillis = intervalMillis;
            this.repeating = true;
        }

        /**
         * The next trigger is counted from the moment of running, not from the old trigger: an
         * elapsed-realtime task with interval 60000 that runs at 100000 gets 160000, however late
         * it fired. RTC types use the wall clock and elapsed types the time since boot, matching
         * what AlarmManager expects for each.
         */
        void execute() {
            if (!repeating) {
                return;
            }
            switch (alarmType) {
                case AlarmManager.RTC:
                case AlarmManager.RTC_WAKEUP:
                    triggerAtMillis = System.currentTimeMillis() + intervalMillis;
                    break;
                case AlarmManager.ELAPSED_REALTIME:
                case AlarmManager.ELAPSED_REALTIME_WAKEUP:
                    triggerAtMillis = SystemClock.elapsedRealtime() + intervalMillis;
                    break;
                default:
                    throw new IllegalArgumentException("alarmType is illegal");
            }
        }

    }

    private static class TaskComparator implements Comparator<TaskEntry> {
        @Override
        public int compare(TaskEntry o1, TaskEntry o2) {
            // Compares by sign instead of returning the long difference cast to int, which could
            // flip sign; e.g. 5000 vs 3000 gives delta 2000 and returns 1.
            long delta = o1.triggerAtMillis - o2.triggerAtMillis;
            return delta < 0 ? -1 : (delta > 0 ? 1 : 0);
        }
    }

    private long nextTriggerTime(List<TaskEntry> taskList) {
        return earliestTask(taskList).triggerAtMillis;
    }

    public static void init(Application app) {
        instance = new AlarmScheduler(app);
    }

    private final SparseArray<PendingIntent> pendingIntents = new SparseArray<PendingIntent>();

    /**
     * Only one task runs per alarm; if several are due, the next one is handled by the alarm armed
     * at the end.
     */
    private void fireAlarm(int alarmType) {
        Map<ScheduledTask, TaskEntry> tasks = getTasks(alarmType);
        List<TaskEntry> taskList = new ArrayList<>(tasks.values());
        if (taskList.size() > 0) {
            TaskEntry task = earliestTask(taskList);
            task.task.run();
            if (!task.repeating) {
                tasks.remove(task.task);
            } else {
                task.execute();
            }
        }
        // Re-arming even when the list was empty is harmless because scheduleAlarm returns early
        // for an empty map.
        scheduleAlarm(tasks, alarmType);
    }

    private void scheduleAlarm(Map<ScheduledTask, TaskEntry> tasks, int alarmType) {
        // With no tasks nothing is armed; an unknown alarm type throws only when tasks exist.
        if (tasks.size() <= 0) {
            return;
        }
        String action = null;
        switch (alarmType) {
            case AlarmManager.RTC:
                action = ACTION_ALARM_RTC;
                break;
            case AlarmManager.RTC_WAKEUP:
                action = ACTION_ALARM_RTC_WAKEUP;
                break;
            case AlarmManager.ELAPSED_REALTIME:
                action = ACTION_ALARM_ELAPSED_REALTIME;
                break;
            case AlarmManager.ELAPSED_REALTIME_WAKEUP:
                action = ACTION_ALARM_ELAPSED_REALTIME_WAKEUP;
                break;
            default:
                throw new IllegalArgumentException("alarmType is illegal");
        }
        long next = nextTriggerTime(new ArrayList<>(tasks.values()));
        Intent intent = new Intent(action);
        // Request code 0 is shared, but each type has its own action, so the four PendingIntents
        // stay distinct; FLAG_CANCEL_CURRENT replaces the previous one for that type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Stored so cancelTask can cancel this alarm later.
        pendingIntents.put(alarmType, pendingIntent);
        try {
            alarmManager.set(alarmType, next, pendingIntent);
        } catch (Exception ex) {
            // ignore.
        }
    }

}
