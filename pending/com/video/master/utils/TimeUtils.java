package com.video.master.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.video.master.application.WowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与安装信息工具
 */
public class TimeUtils {

    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * 应用首次安装时间，取不到时为当前时间
     */
    public static long getInstallTime() {
        PackageInfo info = getPackageInfo(WowApplication.getApplication());
        return info != null ? info.firstInstallTime : System.currentTimeMillis();
    }

    /**
     * 安装后的天数，安装当天为0
     */
    public static int getDays() {
        return (int) ((getTimeMillis() - getInstallTime()) / DAY_MILLIS);
    }

    public static int getVersionCode(Context context) {
        return ApkInfoUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return ApkInfoUtils.getVersionName(context);
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
