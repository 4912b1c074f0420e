package com.video.master.utils.time;

import com.video.master.utils.TimeUtils;

/**
 * 安装时长的判断
 */
public class DateUtils {

    /**
     * @return true when at least days whole days (24 h each) have gone by since the app was
     * installed
     */
    public static boolean hasPassedDays(int days) {
        return TimeUtils.getTimeMillis() - TimeUtils.getInstallTime() >= days * TimeUtils.DAY_MILLIS;
    }
}
