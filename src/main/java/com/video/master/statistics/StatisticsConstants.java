/*
 * Holds module id 295 as a string, which collectInstalledPackages stores on the installed-app
 * record.
 */
package com.video.master.statistics;

/**
 * 统计数值
 **/
public class StatisticsConstants {

    public static final String MODULE_ID = String.valueOf(295);
}
