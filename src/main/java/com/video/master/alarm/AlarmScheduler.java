/*
 * Runs a recurring task at a fixed interval: it keeps the next run time in a persistent store and
 * arms an AlarmManager broadcast for that time. The constructor checks the schedule at once if the
 * network is up, and otherwise marks a run as waiting. A private receiver turns the alarm
 * broadcast and connectivity changes into messages for two main-looper handlers. Both paths end in
 * scheduleNext, which either calls onTaskDue and stores a new time, or only re-arms the alarm for
 * the stored one.
 */
package com.video.master.alarm;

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
import android.text.TextUtils;

import com.video.master.preference.PreferenceStore;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.LogUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The scheduler for future task. On set up of {@link AlarmScheduler} the stored run time is checked and the
 * task runs when it is due.
 *
 * When network changes from "OFF" to "ON" while a run is waiting, the run time is checked again right now.
 */
public abstract class AlarmScheduler {

    protected Context context;

    // Persistent store of the next run time
    private PreferenceStore prefs;

    // Timer service
    private AlarmManager alarmManager;

    // Event pending intent
    private PendingIntent pendingIntent;

    // Timer Broadcast message
    private String action;

    // Store key of the next run time
    private String timeKey;

    // Timer interval
    private long intervalMillis;

    // a run is waiting for the network
    boolean networkPending = false;

    private String tag = "SmartTimer";

    protected AlarmScheduler(Context context,String timeKey,String  action, long intervalMillis) {
        // Keeping the application context means the receiver registered below is tied to the
        // application, not to whatever context the caller passed.
        this.context = context.getApplicationContext();
        this.timeKey = timeKey;
        this.action = action;
        this.intervalMillis = intervalMillis;

        if(TextUtils.isEmpty(timeKey) || TextUtils.isEmpty(action)){
            throw new IllegalArgumentException("Constant can not be empty!");
        }

        prefs = PreferenceStore.getDefault(this.context);
        alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.action);
        // Request code 0 with an intent built only from the action means schedulers using the same
        // action share one PendingIntent, so each set call replaces the earlier alarm instead of
        // adding a second.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // scheduleNext may call onTaskDue here, before a subclass constructor body has run, so
        // subclass fields can still be unset at that point.
        if(NetworkUtils2.isNetworkOk(this.context)){
            networkPending = false;
            scheduleNext();
        }else{
            networkPending = true;
        }

        // One receiver takes both the timer action and connectivity changes; onReceive tells them
        // apart by the intent's action.
        TimerReceiver timer = new TimerReceiver();
        IntentFilter filter = new IntentFilter(this.action);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(timer,filter);
    }

    /**
     * Alarm path: the check runs only with a working network; otherwise the run is left waiting
     * for the connectivity path.
     */
    private Handler timeHandler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(NetworkUtils2.isNetworkOk(context)) {
                LogUtils2.debug(tag,"时间到，网络良好，执行任务");
                scheduleNext();
            }else{
                networkPending = true;
            }
        }
    };

    /**
     * Connectivity path: ignored unless a run is waiting, so ordinary network changes trigger no
     * extra checks.
     */
    private Handler networkHandler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(networkPending){
                if(NetworkUtils2.isNetworkOk(context)) {
                    LogUtils2.debug(tag,"网络连接成功，执行任务");

                    networkPending = false;
                    scheduleNext();
                }
            }
        }
    };

    /**
     * Worked case with a one-hour interval: with no stored time the value reads as 0 and delta is
     * negative, so the task runs now and now plus one hour is stored and armed. If the clock moves
     * back two hours, delta is larger than the interval and the task also runs at once. A delta of
     * exactly 0 takes the else branch and only re-arms, so the run happens on the next check.
     */
    private  void scheduleNext(){
        long targetTime = prefs.getLong(timeKey,0);
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date time =new Date(currentTime);

        LogUtils2.debug(tag,"计算下次执行时间 : " + sdf.format(targetTime) + " : 当前时间 : " + sdf.format(time));

        long delta = targetTime - currentTime;
        // Due or out of range: the next time is stored and armed before onTaskDue runs, so the
        // subclass sees the schedule already advanced.
        if(delta > intervalMillis || delta < 0) {
            prefs.putLong(timeKey, currentTime + intervalMillis);
            prefs.commitAsync();
            // RTC uses wall-clock time and does not wake the device.
            alarmManager.set(AlarmManager.RTC, currentTime + intervalMillis, pendingIntent);
            onTaskDue();
        }else{
            // Not yet due: the stored time is kept and the alarm is re-armed for it, replacing any
            // earlier alarm for this PendingIntent.
            prefs.putLong(timeKey, targetTime);
            prefs.commitAsync();
            alarmManager.set(AlarmManager.RTC, targetTime, pendingIntent);
        }
    }

    /**
     * Receives the timer broadcast and connectivity changes
     */
    private class TimerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(AlarmScheduler.this.context == null){
                return;
            }
            String action = intent.getAction();
            // The handlers run on the main looper, so after construction scheduleNext and
            // networkPending are only touched from the main thread.
            if(action.equals(AlarmScheduler.this.action)) {
                timeHandler.sendEmptyMessage(0);
            }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                networkHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The tag is used for this scheduler's debug logs; a null or empty value makes it throw
     * IllegalArgumentException.
     */
    public void setTag(String tag) {
        this.tag = tag;
        if(TextUtils.isEmpty(tag)){
            throw new IllegalArgumentException("Tag can't be empty");
        }
    }

    /**
     * Called each time scheduleNext finds a run due, after the next alarm is already armed; it can
     * also run from inside the constructor.
     */
    public abstract void onTaskDue();
}
