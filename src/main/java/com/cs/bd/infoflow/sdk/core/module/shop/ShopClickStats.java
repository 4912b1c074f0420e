package com.cs.bd.infoflow.sdk.core.module.shop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.bd.infoflow.sdk.core.config.AdSettings;

import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;

/** Click records of the shop entries: where the click came from and which entry it was. */
public class ShopClickStats {

    public static void recordClick(Context context, int position, int type) {
        StatisticsReporter.reportShopClick(context, position, type);
    }

    /** A gender button of the shop entry: opens that gender's shop link and records the click. */
    public static void handleGenderClick(Context context, int gender, int position) {
        recordClick(context, position, gender);
        String url = AdSettings.getInstance(context).getShopUrl(gender);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens the link.
        }
    }
}
