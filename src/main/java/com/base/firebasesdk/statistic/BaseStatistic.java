package com.base.firebasesdk.statistic;

/** Base of the push SDK's protocol reporters (27 and 28), which send "||"-joined records. */
public abstract class BaseStatistic {
}
