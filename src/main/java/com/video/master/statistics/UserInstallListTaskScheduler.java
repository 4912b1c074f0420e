/*
 * Reports installed packages on a fresh thread whenever its AlarmScheduler base calls onTaskDue,
 * passing the base an eight-hour interval, a stored-time key and a broadcast action.
 */
package com.video.master.statistics;

import android.content.Context;

import com.video.master.alarm.AlarmScheduler;

public class UserInstallListTaskScheduler extends AlarmScheduler {
    private static UserInstallListTaskScheduler instance = null;
    private static final String KEY_TOOL_USER_INSTALL_LIST_TASK_UPDATE_TIME = "key_user_install_list_task_update_time";
    /**
     * 28,800,000 ms, eight hours.
     */
    private static final long TIME_INTERVAL_USER_INSTALL_LIST_TASK_UPDATE_INTERVAL = 28800000;
    private static final String TOOL_USER_INSTALL_LIST_TASK_UPDATE_ALARM = "com.video.master.statistics.ACTION_USER_INSTALL_TASK_UPDATE_ALARM";

    private UserInstallListTaskScheduler(Context context) {
        super(context, KEY_TOOL_USER_INSTALL_LIST_TASK_UPDATE_TIME, TOOL_USER_INSTALL_LIST_TASK_UPDATE_ALARM, TIME_INTERVAL_USER_INSTALL_LIST_TASK_UPDATE_INTERVAL);
        scheduleInstallListTask();
    }

    public static UserInstallListTaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new UserInstallListTaskScheduler(context);
        }
        return instance;
    }

    @Override
    public void onTaskDue() {
        new Thread() {
            @Override
            public void run() {
                // The package report runs on this new thread, not on the thread that called
                // onTaskDue.
                super.run();
                StatisticsTools.reportInstalledPackages();
            }
        }.start();
    }

    private void scheduleInstallListTask() {
        setTag("UserInstallListTask");
    }
}
