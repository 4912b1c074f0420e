package com.cs.bd.infoflow.sdk.core.statistic;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/** How long an ad load took, in whole seconds, by ad id. */
public class LoadTimeReporter {
    public static final String OP_AD_LOAD_TIME = "ad_load_time";

    public static void uploadLoadTime(Context context, int adId, long seconds) {
        StatisticsManager.getInstance(context).upLoadStaticData(StatisticsReporter.LOG_ID, StatisticsReporter.FUN_ID,
                OP_AD_LOAD_TIME + "||" + adId + "||" + seconds);
    }
}
