package com.cs.bd.infoflow.sdk.core.statistic;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * The info flow's event records, handed to the statistics SDK as "||"-joined fields:
 * operation, then its values.
 */
public class StatisticsReporter {
    /** The event protocol that the app's own records use. */
    public static final int LOG_ID = 101;
    /** The first commit names no function id for the info flow; 0 marks its records. */
    public static final int FUN_ID = 0;

    public static final String OP_NOTI_CLICK = "noti_click";
    public static final String OP_MAIN_CLICK = "main_click";
    public static final String OP_START_FAIL = "start_fail";
    public static final String OP_SETTING_CLICK = "setting_click";
    public static final String OP_SHOP_CLICK = "shop_click";

    public static void reportNotiClick(Context context) {
        upload(context, OP_NOTI_CLICK);
    }

    /** The info screen woken from a notification. */
    public static void reportMainClick(Context context) {
        upload(context, OP_MAIN_CLICK);
    }

    /** failType: 1 no proxy class, 2 not instantiable, 3 no wrappers; activityType: 0 video, 1 news, 2 jump video, 3 other. */
    public static void uploadStartFail(Context context, int failType, int activityType) {
        upload(context, OP_START_FAIL, failType, activityType);
    }

    public static void reportSettingClick(Context context) {
        upload(context, OP_SETTING_CLICK);
    }

    public static void reportShopClick(Context context, int position, int type) {
        upload(context, OP_SHOP_CLICK, position, type);
    }

    private static void upload(Context context, String operation, Object... values) {
        StringBuilder data = new StringBuilder(operation);
        for (Object value : values) {
            data.append("||").append(value);
        }
        StatisticsManager.getInstance(context).upLoadStaticData(LOG_ID, FUN_ID, data.toString());
    }
}
