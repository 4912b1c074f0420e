package com.video.master.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用进程状态
 */
public class AppUtils {

    /**
     * @return whether the process of that package is in the foreground (a screen of it shows)
     */
    public static boolean isAppInForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
