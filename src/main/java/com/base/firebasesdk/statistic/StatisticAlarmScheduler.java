/*
 * Keeps one process-wide scheduler that arms an AlarmManager alarm. The alarm broadcasts type 9999
 * to AlarmStatisticReceiver eight hours after the last recorded upload. start() must run first,
 * because it creates the alarm manager and pending intent that reschedule() reuses. The receiver
 * calls saveUploadTime and then reschedule after each report.
 */
package com.base.firebasesdk.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class StatisticAlarmScheduler {
    private Context context = null;
    private static StatisticAlarmScheduler instance;
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which is eight hours.
     */
    long intervalMillis = 8 * 60 * 60 * 1000L;

    PendingIntent pendingIntent;
    Intent intent;
    AlarmManager alarmManager;

    /**
     * Only the application context is kept, so the singleton holds no activity. Because the
     * instance is created once, the first caller's context is the one kept.
     */
    private StatisticAlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StatisticAlarmScheduler getInstance(Context context) {
        synchronized (StatisticAlarmScheduler.class) {
            synchronized (StatisticAlarmScheduler.class) {
                if (instance == null) {
                    instance = new StatisticAlarmScheduler(context);
                }
            }
        }
        return instance;
    }

    void saveUploadTime(long time) {
        context.getSharedPreferences("", Context.MODE_PRIVATE)
                .edit()
                .putLong("last_protocol28_upload_time", time)
                .apply();
    }

    private Long getLastUploadTime() {
        return context.getSharedPreferences("", Context.MODE_PRIVATE)
                .getLong("last_protocol28_upload_time", 0);
    }

    private void initAlarmManager() {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void scheduleAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        // A stored time of 0 (never uploaded) or one more than eight hours old is clamped to now,
        // so the alarm fires at once. A last upload two hours ago gives a trigger six hours from
        // now.
        long lastUploadTime = getLastUploadTime();
        long nextTriggerAt = lastUploadTime + intervalMillis;
        long currentTimeMillis = System.currentTimeMillis();
        if (nextTriggerAt <= currentTimeMillis) {
            nextTriggerAt = currentTimeMillis;
        }
        // RTC does not wake a sleeping device. Setting an alarm with an equal PendingIntent
        // replaces the earlier one, so at most one such alarm is pending.
        alarmManager.set(AlarmManager.RTC, nextTriggerAt, pendingIntent);
    }

    private void setupAlarm() {
        intent = new Intent("com.firebase.STATISTIC");
        intent.setClass(context.getApplicationContext(),AlarmStatisticReceiver.class);
        intent.putExtra("key_statistic_type", 9999);
        pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(alarmManager, pendingIntent);
    }

    public void reschedule() {
        scheduleAlarm(alarmManager, pendingIntent);
    }

    public void start() {
        initAlarmManager();
        setupAlarm();
    }
}
