/*
 * Decides whether the Easter subscription promotion is open and whether its dialog should appear
 * now, and subscribes the device to the Easter push topic. shouldShowDialog first calls
 * checkActivityConditions, which checks a fixed end time, then the country, then the language, and
 * then branches on the update-user flag and the purchase state. Both branches share the
 * "sub_festival_easter_last_show" preference, which holds the install-day number of the last
 * showing. isShownToday reads it and saveLastShowDay writes it, so every true answer from
 * shouldShowDialog also records a showing.
 */
package com.video.master.subscribe.festival.easter;

import com.library.gppay.PayFacade;
import com.video.master.application.AppCore;
import com.video.master.application.FirebaseInit;
import com.video.master.language.LanguageHelper;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.text.ParseException;
import java.util.Arrays;

public final class EasterPromoHelper {

    /**
     * Matched against the upper-cased country code, so entries must stay upper case; the lookup is
     * a linear scan through Arrays.asList.
     */
    private static final String[] ALLOWED_COUNTRIES = new String[] {"US", "CA", "AU", "GB", "TW", "NO", "NZ", "PH"};
    /**
     * Matched exactly against the current language from LanguageHelper, with no case folding.
     */
    private static final String[] ALLOWED_LANGUAGES = new String[] {"en"};

    /**
     * Returns true only when the end time has not passed, the country is listed and the language
     * is listed, checked in that order. The debug switch skips all of these checks, and a parse
     * failure of the end time counts as not eligible.
     */
    public static boolean checkActivityConditions() {
        if (isDebugMode()) {
            DebugLog.error("Easter", "Debug开关开启");
            return true;
        }

        try {
            // A result of 1 from compareWithNow is treated as the current time being past the
            // cutoff; any other result lets the checks continue.
            if (TimeFormat.compareWithNow("2019-04-25 23:59:59") == 1) {
                DebugLog.error("Easter", "系统时间超过活动时间");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            DebugLog.error("Easter", "日期解析错误");
            return false;
        }

        String country = CountryUtils.getCountry().toUpperCase();
        if (!Arrays.asList(ALLOWED_COUNTRIES).contains(country)) {
            DebugLog.error("Easter", "所在国家不在活动开放范围内");
            return false;
        }

        String language = LanguageHelper.getCurrentLanguage();
        if (!Arrays.asList(ALLOWED_LANGUAGES).contains(language)) {
            DebugLog.error("Easter", "所用语言不在活动开放范围内");
            return false;
        }

        DebugLog.info("Easter", "判断结果：符合所有复活节活动开启条件");
        return true;
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Compares today's install-day number with the stored one; the default -1 stands for no
     * showing recorded yet.
     */
    private static boolean isShownToday() {
        return TimeUtils.getInstallDay() == AppCore.getInstance().getPrefs().getInt("sub_festival_easter_last_show", -1);
    }

    /**
     * Not a pure query, because a true result stores today's install day. From install day 2 on,
     * two calls on the same day give true and then false.
     */
    public static boolean shouldShowDialog() {
        if (isDebugMode()) {
            return true;
        }

        if (!checkActivityConditions()) {
            return false;
        }

        // Update users who have not purchased see the dialog at most once per install day.
        // Purchased users and any other purchase state never see it.
        if (AppCore.getInstance().getPrefs().getBoolean("key_is_update_user", false)) {
            switch (PayFacade.getPurchaseQuery().getPurchaseState()) {
                case Purchased:
                    DebugLog.debug("Easter", "老用户-已订阅用户 不再弹出");
                    return false;

                case NotPurchase:
                    if (!isShownToday()) {
                        DebugLog.debug("Easter", "老用户-非订阅用户-每日首次, 弹出");
                        saveLastShowDay();
                        return true;
                    } else {
                        DebugLog.debug("Easter", "老用户-非订阅用户-每日非首次, 不弹出");
                        return false;
                    }
                default:
                    DebugLog.debug("Easter", "老用户-免费用户不可见，不弹出");
                    return false;
            }
        } else {

            switch (PayFacade.getPurchaseQuery().getPurchaseState()) {
                case Purchased:
                    DebugLog.debug("Easter", "新用户-已订阅用户, 不弹出");
                    return false;

                case NotPurchase:
                    int installDay = TimeUtils.getInstallDay();
                    DebugLog.debug("Easter", "新用户-非订阅用户-安装第" + installDay + "天");
                    // On install day 1 the counter is read and then incremented, so the dialog
                    // shows only on the call that reads 1, which is the second call of that day.
                    // Example: successive calls read 0, 1 and 2 and return false, true and false.
                    if (installDay == 1) {
                        int openCount = AppCore.getInstance().getPrefs().getInt("sub_festival_easter_open_count", 0);
                        AppCore.getInstance().getPrefs().putInt("sub_festival_easter_open_count", openCount + 1);
                        if (openCount == 1) {
                            DebugLog.debug("Easter", "新用户-非订阅用户-安装首日打开应用第二次, 弹出");
                            saveLastShowDay();
                            return true;
                        } else {
                            DebugLog.debug("Easter", "新用户-非订阅用户-安装首日，但不是打开应用第二次, 不弹出");
                            return false;
                        }
                    } else {
                        // From install day 2 on, new users follow the same once-per-day rule as
                        // update users.
                        if (!isShownToday()) {
                            DebugLog.debug("Easter", "新用户-非订阅用户-每日首次, 弹出");
                            saveLastShowDay();
                            return true;
                        } else {
                            DebugLog.debug("Easter", "新用户-非订阅用户-每日非首次, 不弹出");
                            return false;
                        }
                    }
                default:
                    DebugLog.debug("Easter", "新用户-免费用户不可见，不弹出");
                    return false;
            }
        }
    }

    private static void saveLastShowDay() {
        int d = TimeUtils.getInstallDay();
        AppCore.getInstance().getPrefs().putInt("sub_festival_easter_last_show", d);
    }

    /**
     * Subscribes to the "easter" topic whenever the "firebase_topic_sub_easter" flag reads false;
     * this method only reads that flag.
     */
    public static void subscribeFestivalTopic() {
        boolean isSub = AppCore.getInstance().getPrefs().getBoolean("firebase_topic_sub_easter", false);
        if (!isSub) {
            FirebaseInit.subscribeTopic("easter");
            DebugLog.info("Easter", "开始订阅复活节主题推送");
        }
    }

}
