/*
 * Defines a callback for reporting a statistic event, with the function id passed as a string.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

public interface StatisticCallback {
    void report(Context context
            , String funId, String operation, String mapId);
}
