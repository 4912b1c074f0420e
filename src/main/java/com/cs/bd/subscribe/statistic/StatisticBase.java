/*
 * Provides base helpers that hand formatted log records to StatisticsManager. uploadWithOptions
 * picks one of three upload calls: a batch call with option 3 and true, an option-0 call carrying
 * args[0], or a plain upload with no insert listener. In debug builds it also turns on the
 * manager's logging first.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.io.StringUtils;
import com.cs.bd.subscribe.log.LogHelper;
import com.cs.statistic.OnInsertDBListener;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;

public abstract class StatisticBase {

    protected static void upload(Context context,
                                 String log) {
        StatisticsManager.getInstance(context).upLoadStaticData(log);
    }

    protected static void uploadWithOptions(
            Context context,
            int logSequence, int funId, StringBuffer log, Object... args) {
        if (LogHelper.isDebug()) {
            // Logging is only switched on here, never off, so it stays on for the shared manager
            // once a debug upload has run.
            StatisticsManager.getInstance(context).enableLog(true);
        }
        if (isBatchMode(funId)) {
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(logSequence,
                    funId, StringUtils.toString(log), null, new OptionBean(3, Boolean.TRUE));
        }
        else if (args.length > 0) {
            // Only args[0] is used, and it must be a Boolean or null, otherwise the cast throws
            // ClassCastException.
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(logSequence,
                    funId, StringUtils.toString(log), null, new OptionBean(0, (Boolean)args[0]));
        }
        else {
            StatisticsManager.getInstance(context).uploadStaticData(logSequence, funId, StringUtils.toString(log), (OnInsertDBListener)null);
        }
    }

    private static boolean isBatchMode(int funId) {
        return false;
    }
}
