package com.video.master.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import java.util.List;

/**
 * 当前应用包信息
 */
public class ApkInfoUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = TimeUtils.getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = TimeUtils.getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * 当前进程名；查不到时当作主进程（包名）
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getPackageName();
    }
}
