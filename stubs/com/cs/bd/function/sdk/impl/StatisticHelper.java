// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.impl;

import android.content.Context;

/** The statistics channel of the SDK; records go to the statistics SDK through Base104Statistic. */
public class StatisticHelper {
    private final Context mContext;

    public StatisticHelper(Context context) {
        mContext = context;
    }
}
