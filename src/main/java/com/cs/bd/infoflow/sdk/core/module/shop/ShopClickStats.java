package com.cs.bd.infoflow.sdk.core.module.shop;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;

/** Click records of the shop entries: where the click came from and which entry it was. */
public class ShopClickStats {

    public static void recordClick(Context context, int position, int type) {
        StatisticsReporter.reportShopClick(context, position, type);
    }
}
