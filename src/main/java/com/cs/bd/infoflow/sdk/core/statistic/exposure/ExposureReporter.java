package com.cs.bd.infoflow.sdk.core.statistic.exposure;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.statistic.StatisticsManager;

/**
 * Which news items were seen: the item, the channel it came in, its category, how many times and
 * where, as info-flow records.
 */
public class ExposureReporter {
    public static final String OP_EXPOSURE = "exposure";
    private static Context sContext;

    /** The context that the records go out with; the info flow's views set it as they attach. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void report(String itemId, String channel, String category, int count, int page, int sourceType) {
        if (sContext == null) {
            return;
        }
        StatisticsManager.getInstance(sContext).upLoadStaticData(StatisticsReporter.LOG_ID, StatisticsReporter.FUN_ID,
                OP_EXPOSURE + "||" + itemId + "||" + channel + "||" + category + "||" + count + "||" + page + "||" + sourceType);
    }

    public static void reportExposure(String itemId, String channel, String category, int count, int page, int sourceType) {
        report(itemId, channel, category, count, page, sourceType);
    }
}
