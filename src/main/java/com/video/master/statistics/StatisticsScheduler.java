/*
 * Uploads a record of basic device and app information on an eight-hour cycle, driven by RTC
 * wakeup alarms that broadcast the app's own actions back to an inner receiver. The constructor
 * registers that receiver, arms a one-off one-hour alarm while a stored flag is still true, and
 * runs the eight-hour check once. Each check uploads on a fresh thread when due and then re-arms
 * its own alarm, so the alarm, the receiver and the check form a loop. A failure flag in
 * preferences, set when a check runs offline, lets a later connectivity broadcast run the check
 * again.
 */
package com.video.master.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.utiltool.Machine;
import com.video.master.abtest.ABTest;
import com.video.master.application.AppCore;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.policy.PolicyChecker;
import com.video.master.preference.PreferenceStore;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.device.AppFlags;
import com.video.master.utils.log.DebugLog;

import java.util.HashMap;

public final class StatisticsScheduler {
    /**
     * 28,800,000 ms is 8 × 60 × 60 × 1000, eight hours; it is both the gap that makes an upload
     * due and the longest delay before the next check.
     */
    private static final long TIME_INTERVAL_8 = 28800000;
    private AlarmManager alarmManager;
    private Context context;
    private UploadActionReceiver actionReceiver;
    /**
     * Loaded from sp_upload_now_key with default true; the one-hour alarm sets both this field and
     * the stored key to false.
     */
    private boolean uploadNow;
    /**
     * Holds the latest PendingIntent armed for each action, keyed by action string; arming an
     * action again overwrites its entry.
     */
    private final HashMap<String, PendingIntent> pendingIntents = new HashMap<>(2);
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Object obj = msg.obj;
            }
        }
    };

    private class UploadActionReceiver extends BroadcastReceiver {
        private UploadActionReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // Any connectivity change, up or down, starts a retry, but retryFailedUpload
                    // acts only when an offline check has left the failure flag set.
                    ThreadUtils.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            StatisticsScheduler.this.retryFailedUpload();
                        }
                    });
                } else if (action.equals("upload_base_static_data")) {
                    ThreadUtils.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // Fired by the eight-hour alarm; the check sets that alarm again,
                            // which keeps the cycle running.
                            StatisticsScheduler.this.scheduleBasicUpload();
                        }
                    });
                } else if (action.equals("upload_one_hour")) {
                    ThreadUtils.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // One-shot: clearing the stored key as well means no later constructor
                            // arms the hour alarm again.
                            StatisticsScheduler.this.uploadNow = false;
                            PreferenceStore preferenceStore = PreferenceStore.getDefault(StatisticsScheduler.this.context);
                            preferenceStore.putBoolean("sp_upload_now_key", false);
                            preferenceStore.commitAsync();
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    public StatisticsScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_base_static_data");
        filter.addAction("upload_one_hour");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.actionReceiver = new UploadActionReceiver();
        // From Android 14 on, a receiver of the app's own actions must say it takes no broadcasts
        // of other apps; registering without that flag throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.actionReceiver, filter);
        }
        // Default true, so every construction arms the hour alarm until that alarm has fired once.
        this.uploadNow = PreferenceStore.getDefault(context).getBoolean("sp_upload_now_key", true);
        if (this.uploadNow) {
            scheduleAlarm(AlarmManager.INTERVAL_HOUR, "upload_one_hour");
        }
        // Runs on the calling thread here, unlike the alarm path, and starts the eight-hour cycle.
        scheduleBasicUpload();
    }

    private void scheduleBasicUpload() {
        // An offline check still uploads below, but it sets the failure flag and skips saving the
        // time, so the next check treats the upload as not done.
        boolean offline = !AppFlags.isNetworkAvailable(this.context);
        if (offline) {
            PreferenceStore preference = PreferenceStore.getDefault(this.context);
            preference.beginEdit();
            preference.putBoolean("sp_upload_fail_key", true);
            preference.commitAsync();
        }
        long currentTime = System.currentTimeMillis();
        long lastTime = getLastUploadTime("sp_upload_basic_key");
        long diffTime = currentTime - lastTime;
        long uploadIntervalTime = TIME_INTERVAL_8;
        // Due when no time is stored (0), when eight hours have passed, or when the clock reads at
        // or before the stored time. Example: a last upload 5 h ago gives diffTime 18,000,000,
        // which is not due, so the alarm is set for 28,800,000 − 18,000,000 = 10,800,000 ms, three
        // hours.
        if (lastTime == 0 || diffTime >= TIME_INTERVAL_8 || diffTime <= 0) {
            startUpload();
            if (!offline) {
                saveUploadTime("sp_upload_basic_key", currentTime);
            }
        } else {
            uploadIntervalTime = TIME_INTERVAL_8 - diffTime;
        }
        // The delay is a full eight hours after an upload or else the time left, so each check
        // lands near the eight-hour mark.
        scheduleAlarm(uploadIntervalTime, "upload_base_static_data");
    }

    private long getLastUploadTime(String key) {
        PreferenceStore preference = PreferenceStore.getDefault(this.context);
        if (preference != null) {
            // 0 means no upload has been recorded, which makes the next check due.
            return preference.getLong(key, 0L);
        }
        return 0L;
    }

    private void saveUploadTime(String key, long time) {
        PreferenceStore preference = PreferenceStore.getDefault(this.context);
        if (preference != null) {
            preference.putLong(key, time);
            preference.commitAsync();
        }
    }

    private void scheduleAlarm(long delay, String action) {
        try {
            // -1 tells setAlarm to leave the intent's flags unset.
            setAlarm(delay, action, -1);
        } catch (Exception e) {
        }
    }

    private void setAlarm(long delay, String action, int flags) {
        try {
            long nextTime = System.currentTimeMillis() + delay;
            Intent intent = new Intent(action);
            if (flags != -1) {
                intent.setFlags(flags);
            }
            // Request code 0 and intents that differ only by action give one PendingIntent per
            // action, so setting the same action again replaces its earlier alarm instead of
            // adding a second.
            PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, intent, 0);
            // RTC_WAKEUP counts in wall-clock time and wakes the device; nextTime is now plus
            // delay.
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
            this.pendingIntents.put(action, sender);
        } catch (Exception e) {
        }
    }

    private static void uploadBasicInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read before the upload and cleared after it, so only the first upload that runs
                // reports a new user.
                boolean newUser = AppCore.getInstance().getPrefs().getBoolean("key_is_new_user", true);
                Context appContext = WowApplication.getApplication();
                // The device id is sent only after policy agreement; otherwise the field is empty.
                String imei = PolicyChecker.isUserAgreed() ? AppFlags.getDeviceId(appContext) : "";
                String pkgName = appContext.getPackageName();
                String ver = TimeUtils.getVersionName(appContext);
                String abTestGroup = ABTest.getInstance().getUser();
                int verCode = TimeUtils.getVersionCode(appContext);
                String channel = TimeUtils.getChannel(appContext);
                StringBuffer sb = new StringBuffer();
                // Fields are joined by "||": an empty first field, the language, then the device
                // id; with no agreement and language L the result is "||L||".
                sb.append("").append("||").append(Machine.getLanguage(appContext)).append("||").append(imei);
                DebugLog.debug("kmorrow", "开始上传19协议");
                StatisticsManager.getInstance(appContext).upLoadBasicInfoStaticData(pkgName, ver, false, true, abTestGroup, newUser, verCode, channel, sb.toString());
                AppCore.getInstance().getPrefs().putBoolean("key_is_new_user", false);
            }
        }, "uploadBasicInfo").start();
    }

    public static void startUpload() {
        DebugLog.debug("kmorrow", "调用上传19统计方法");
        uploadBasicInfo();
    }

    private void retryFailedUpload() {
        PreferenceStore preference = PreferenceStore.getDefault(this.context);
        // Acts once per offline check: the flag is cleared before the rerun, and the rerun sets it
        // again only if the device is still offline.
        if (preference.getBoolean("sp_upload_fail_key", false)) {
            preference.beginEdit();
            preference.putBoolean("sp_upload_fail_key", false);
            preference.commitAsync();
            scheduleBasicUpload();
        }
    }
}
