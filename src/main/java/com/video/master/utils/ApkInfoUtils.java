/*
 * Answers questions about this app's package and its running process through PackageManager and
 * ActivityManager. Version lookups go through TimeUtils.getPackageInfo and fall back to 0 or ""
 * when it returns null. Most other lookups catch their failure and return an empty list, false,
 * the package name or null instead. getApkInfo gathers the version code, the channel and two
 * manifest meta-data values into an immutable ApkInfo.
 */
package com.video.master.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Collections;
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
                // The first entry whose pid matches this process gives the name. If the list is
                // null or has no match, the code falls through to the package name.
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * 已安装应用列表；查询失败时为空列表
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        try {
            // Flags 0 ask for the basic PackageInfo of each package, without extra sections.
            return context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * 该包是否与本应用使用同一签名
     */
    public static boolean checkApkSign(Context context, String packageName) {
        try {
            // Any result other than SIGNATURE_MATCH gives false, including a package that isn't
            // installed or one with different signatures.
            return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                    == PackageManager.SIGNATURE_MATCH;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the package is installed on the device. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The returned info is ignored; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** What the installed APK says of itself: its version code and the channels it was built for. */
    public static class ApkInfo {
        /**
         * Stored as text: getApkInfo passes String.valueOf of the integer version code.
         */
        private final String versionCode;
        private final String channel;
        private final int semChannel;
        private final String semGroup;

        ApkInfo(String versionCode, String channel, int semChannel, String semGroup) {
            this.versionCode = versionCode;
            this.channel = channel;
            this.semChannel = semChannel;
            this.semGroup = semGroup;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getChannel() {
            return channel;
        }

        public int getSemChannel() {
            return semChannel;
        }

        public String getSemGroup() {
            return semGroup;
        }
    }

    /**
     * The APK's version code, its channel (ChannelUtils) and its search-marketing channel and
     * group (manifest meta-data sem_channel and sem_group, 0 and "" when absent); null when the
     * package cannot be read.
     */
    public static ApkInfo getApkInfo(Context context) {
        try {
            // Two lookups are needed, because metaData is only filled when GET_META_DATA is
            // requested on the ApplicationInfo query.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            android.content.pm.ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns the default 0 when the key is absent or holds a non-integer
            // value.
            int semChannel = app.metaData != null ? app.metaData.getInt("sem_channel", 0) : 0;
            String semGroup = app.metaData != null ? app.metaData.getString("sem_group", "") : "";
            // The channel comes from a separate lookup in ChannelUtils, which falls back to "200"
            // on its own.
            return new ApkInfo(String.valueOf(info.versionCode), ChannelUtils.getChannel(context), semChannel, semGroup);
        } catch (PackageManager.NameNotFoundException e) {
            // If either lookup fails the whole result is null, so callers must check for null.
            return null;
        }
    }
}
