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
    /** The info flow has no function id of its own; 0 marks its records. */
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

    public static void uploadPageShow(Context context, String sender) {
        upload(context, "page_show", sender);
    }

    public static void reportTabView(Context context, int type) {
        upload(context, "tab_view", type);
    }

    public static void reportItemClick(Context context, int position) {
        upload(context, "item_click", position);
    }

    public static void reportForYouClick(Context context) {
        upload(context, "for_you_click");
    }

    public static void uploadAdLoaded(Context context, String sender) {
        upload(context, "ad_loaded", sender);
    }

    /** Why the page showed no ad: 1 nothing to load, 2 none came, 3 none placed, 4 list moving, 5 ads off. */
    public static void uploadAdFailReason(Context context, String reason) {
        upload(context, "ad_fail_reason", reason);
    }

    public static void uploadAdShow(Context context, String sender, int adId, int adType) {
        upload(context, "ad_show", sender, adId, adType);
    }

    public static void uploadAdExposed(Context context, String sender, int adId, int adType) {
        upload(context, "ad_exposed", sender, adId, adType);
    }

    public static void uploadShopShow(Context context, int type) {
        upload(context, "shop_show", type);
    }

    public static void uploadShopClick(Context context, int type) {
        upload(context, OP_SHOP_CLICK, type);
    }

    /** where: 0 the dialog, 1 the page banner, 3 the list row. */
    public static void uploadBringShow(Context context, String key, int where) {
        upload(context, "bring_show", key, where);
    }

    public static void uploadBringClick(Context context, String key, int where) {
        upload(context, "bring_click", key, where);
    }

    public static void uploadBringClose(Context context, String key, int where) {
        upload(context, "bring_close", key, where);
    }

    public static void reportBannerShow(Context context, String key, int where) {
        uploadBringShow(context, key, where);
    }

    public static void reportBannerClick(Context context, String key, int where) {
        uploadBringClick(context, key, where);
    }

    public static void reportBannerClose(Context context, String key, int where) {
        uploadBringClose(context, key, where);
    }

    public static void reportLoadMore(Context context, String sender) {
        upload(context, "load", sender);
    }

    /**
     * result: 0 failed, 1 nothing read, 2 bad count, 3 already the latest, null new items;
     * action: 1 retry, 2 automatic, 3 the user's drag, 4 load more.
     */
    public static void reportRefreshResult(Context context, boolean success, Integer result, String sender, int action) {
        upload(context, "refresh_result", success ? 1 : 0, result == null ? "" : result, sender, action);
    }

    /** Detail pages (news 1, video 3; jump video 2): their list loaded, ads bound, shown, skipped, clicked. */
    public static void reportNewsLoaded(Context context, String sender, int adType) {
        upload(context, "list_loaded", sender, adType);
    }

    public static void uploadListLoaded(Context context, String sender, int adType) {
        reportNewsLoaded(context, sender, adType);
    }

    public static void reportAdBound(Context context, String sender, int adType) {
        upload(context, "ad_bound", sender, adType);
    }

    public static void uploadAdShow(Context context, String sender, int adType) {
        reportAdBound(context, sender, adType);
    }

    public static void reportAdShown(Context context, String sender, int adType) {
        upload(context, "ad_shown", sender, adType);
    }

    public static void reportAdSkipped(Context context, String reason) {
        uploadAdFailReason(context, reason);
    }

    public static void uploadAdSkip(Context context, String reason) {
        uploadAdFailReason(context, reason);
    }

    public static void uploadAdClick(Context context, String sender, int adType) {
        upload(context, "ad_click", sender, adType);
    }

    public static void reportNewsClicked(Context context, String sender, int adType) {
        upload(context, "news_click", sender, adType);
    }

    public static void uploadItemClick(Context context, String sender, int adType) {
        reportNewsClicked(context, sender, adType);
    }

    private static void upload(Context context, String operation, Object... values) {
        StringBuilder data = new StringBuilder(operation);
        for (Object value : values) {
            data.append("||").append(value);
        }
        StatisticsManager.getInstance(context).upLoadStaticData(LOG_ID, FUN_ID, data.toString());
    }
}
