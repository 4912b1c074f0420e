/*
 * Returns the number of days since install, using the DayCounter library when its classes load and
 * otherwise SubscribeInfo's install time.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;

import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.data.SubscribeInfo;

/**
 * 计算用户安装天数，外部库可用时使用外部库的计算方法
 */
public class DaysCalculator {

    public static int calculateDays(Context context) {
        boolean useLibrary = false;
        try {
            // Called on every invocation. Only NoClassDefFoundError selects the fallback; other
            // errors propagate.
            daycount.lib.DayCounter.getInstance(context).init();// 检查外部库是否存在
            useLibrary = true;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
        // 外部库可用时，天数由外部库计算
        if (useLibrary) {
            return daycount.lib.DayCounter.getDays(context, subscribeInfo.getInstallTime());
        } else {
            // 外部库不可用，按安装时间自行计算
            long timeSinceInstall = System.currentTimeMillis() - subscribeInfo.getInstallTime();
            // Counts whole days by truncation: 36 hours gives 1, 50 hours gives 2. Zero or less,
            // including an install time in the future, becomes 1.
            int days = (int) (timeSinceInstall / (1000 * 60 * 60 * 24));
            if (days <= 0) { // 不足一天按1天计
                days = 1;
            }
            return days;
        }
    }

}
