/*
 * Schedules a one-shot wakeup alarm that broadcasts a caller-given action after a delay. A
 * receiver registered on the application context listens for that broadcast. On receipt it
 * unregisters and runs the subclass's onAlarmTriggered on the main thread. All setup happens in
 * the constructor, so constructing a subclass is what arms the alarm. When settingPath is non-null
 * but that file does not exist, nothing is registered or scheduled.
 */
package com.video.master.function.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.video.master.utils.file.FileUtils2;

/**
 * 用于定时启动一个任务。
 */

public abstract class AlarmTrigger {
    protected Context appContext;

    private String action;
    private long delayMillis;
    private AlarmManager alarmManager;
    private Handler mainHandler;
    private PendingIntent pendingIntent;

    public AlarmTrigger(Context context, String action, long delayMillis, String settingPath){
        // A null settingPath skips the file check and always arms the alarm.
        if (settingPath != null && !FileUtils2.exists(settingPath)){
            return;
        }
        // Posting through a main-looper Handler makes onAlarmTriggered run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onAlarmTriggered();
            }
        };
        this.appContext = context.getApplicationContext();
        this.action = action;
        this.delayMillis = delayMillis;

        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.action);
        // Request code 0 with FLAG_UPDATE_CURRENT means triggers with the same action share one
        // PendingIntent. A later trigger's alarm therefore replaces an earlier one.
        pendingIntent = PendingIntent.getBroadcast(appContext,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter(this.action);
        // Connectivity broadcasts also reach the receiver, but onReceive acts only on the alarm's
        // own action.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(receiver, intentFilter);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + this.delayMillis,pendingIntent);
    }
    public abstract void onAlarmTriggered();
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appContext == null) {
                return;
            }
            String action = intent.getAction();
            if(action == null){
                return;
            }
            if (action.equals(AlarmTrigger.this.action)) {
                // Unregistering before dispatch means the callback fires at most once per
                // instance.
                appContext.unregisterReceiver(this);
                mainHandler.sendEmptyMessage(0);
            }
        }
    }
}
