/*
 * Gathers time values around the app's install, formatted timestamps, and version and channel
 * lookups passed on to other classes. All install-day values derive from getInstallTime, which
 * falls back to the current time when package info can't be read, so a failed lookup reads as day
 * 0 from getDays and day 1 from getInstallDay.
 */
package com.video.master.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.video.master.application.AppCore;
import com.video.master.application.WowApplication;
import com.video.master.buychannel.BuyChannelInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间与安装信息工具
 */
public class TimeUtils {

    /**
     * Milliseconds in 24 hours. Days count elapsed 24-hour blocks, not calendar days.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long timeMillis) {
        // A new formatter on each call shares no SimpleDateFormat state between threads. It uses
        // the default time zone.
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
        // Truncates the elapsed time. For example, 30 hours after install gives 30/24 = 1, and a
        // clock set before the install time gives 0 or less.
        return (int) ((getTimeMillis() - getInstallTime()) / DAY_MILLIS);
    }

    /**
     * 安装后的天数（自然流逝的24小时计），与getDays相同
     */
    public static int getInstallDays() {
        return getDays();
    }

    /**
     * 今天是安装后的第几天，安装当天为第1天
     */
    public static int getInstallDay() {
        return getDays() + 1;
    }

    public static int currentDay() {
        return getInstallDay();
    }

    /**
     * 首次启动时间（VersionManager首次运行时记下），没有记录时为安装时间
     */
    public static long getFirstLaunchTime() {
        AppCore core = AppCore.getInstance();
        // Without an AppCore instance or a stored value, the install time is used.
        return core == null ? getInstallTime() : core.getPrefs().getLong("key_first_start_app_time", getInstallTime());
    }

    /**
     * 安装来源（买量渠道）
     */
    public static String getUtmSource(Context context) {
        return BuyChannelInfo.getInstance().getChannel();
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
            // Flags 0 are enough to read firstInstallTime.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Null means unknown, and getInstallTime then uses the current time.
            return null;
        }
    }
}
