/*
 * Decides whether to show the store rating prompt and picks which dialog to show. Callers first
 * set fromFinishPage or fromComposeDone, then call showRateGuide. It runs canPopRate against the
 * AB switch and the counters kept in preferences. When the checks pass, it saves the show time,
 * raises the show count and opens RateUsDialog for special countries or RateDialog for the rest.
 * Both scene flags are cleared after every showRateGuide call, so each flag triggers at most one
 * check. showRateDialog skips all checks and only picks the dialog.
 */
package com.video.master.function.rate;

import android.app.Activity;

import com.video.master.application.AppCore;
import com.video.master.function.home.HomeStatistics;
import com.video.master.preference.ABTestManager;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.SpUtils;
import com.video.master.utils.log.DebugLog;

/**
 * 弹出GP好评弹窗的顾问类
 * <p>
 * 1、	AB开关值为true
 * 2、	未在GP评分过
 * 3、	弹出间隔必须大于48小时
 * 4、	弹出次数必须小于3次
 * 5、	未在APP内点击查看GP页
 * 6、	视频编辑页合成完视频，是否从完成页返回/点done操作
 */
public class PopRateConsultant {
    /**
     * Created eagerly; its two scene flags are shared by every caller and are not synchronized.
     */
    private static PopRateConsultant instance = new PopRateConsultant();

    /**
     * The AB switch is read through SpUtils from the store behind these prefs, where every counter
     * and flag below lives too.
     */
    private ABTestManager prefs = AppCore.getInstance().getPrefs();

    private boolean fromFinishPage = false;
    private boolean fromComposeDone = false;

    private PopRateConsultant() {

    }

    public static PopRateConsultant getInstance() {
        return instance;
    }

    /**
     * Returns true only when every check passes, in the order shown. On success it also reports a
     * statistics event and clears both scene flags, so it is not a pure query.
     */
    private boolean canPopRate() {
        if (!SpUtils.getBoolean("key_gp_rate_lock_ab_switch", false)) {
            return false;
        }

        boolean isUs = (CountryUtils.getCountry().equals("US"));

        if (prefs.getBoolean("key_has_commit_rate", false)) {
            DebugLog.debug("PopRateConsultant", "评过分了，不弹");
            return false;
        }

        DebugLog.debug("PopRateConsultant", "弹出次数：" + prefs.getInt("key_rate_pop_times", 0));

        // With a stored count of 2 the prompt can still show; showRateGuide then stores 3, and
        // this check blocks every later call.
        if (prefs.getInt("key_rate_pop_times", 0) >= 3) {
            DebugLog.debug("PopRateConsultant", "弹过3次了不弹");
            return false;
        }

        DebugLog.debug("PopRateConsultant", "上次弹出时间：" + prefs.getLong("key_last_rate_pop_time", 0));
        // 48 * 60 * 60 * 1000 is 172,800,000 ms, which fits in an int. With no stored time, the
        // default 0 makes the difference equal to the current time, so the first prompt is not
        // blocked here.
        if ((System.currentTimeMillis() - prefs.getLong("key_last_rate_pop_time", 0)) < 48 * 60 * 60 * 1000) {
            DebugLog.debug("PopRateConsultant", "48小时内不弹");
            return false;
        }

        if (prefs.getBoolean("key_has_open_gp", false)) {
            DebugLog.debug("PopRateConsultant", "应用内打开过GP页，不弹");
            return false;
        }

        if (!fromFinishPage && !fromComposeDone) {
            DebugLog.debug("PopRateConsultant", "不是 视频编辑页合成完视频，是否从完成页返回/点done操作");
            DebugLog.debug("PopRateConsultant", "不满足任一场景，不弹");
            return false;
        } else {
            DebugLog.debug("PopRateConsultant", "是 视频编辑页合成完视频，是否从完成页返回/点done操作");
            String type = "";
            // When both flags are set, the compose-done scene wins and the type is "1".
            if (fromComposeDone) {
                type = "1";
            } else {
                type = "2";
            }
            if (isUs) {
                HomeStatistics.reportRateUsGui(type);
            } else {
                HomeStatistics.reportRateGui(type);
            }
            setFromFinishPage(false);
            setFromComposeDone(false);
            return true;
        }
    }

    public void showRateGuide(Activity activity) {
        if (canPopRate()) {
            DebugLog.debug("PopRateConsultant", "记录本次弹出时间：" + System.currentTimeMillis());
            prefs.saveLongNow("key_last_rate_pop_time", System.currentTimeMillis());

            prefs.saveIntNow("key_rate_pop_times", prefs.getInt("key_rate_pop_times", 0) + 1);

            if (CountryUtils.isSpecialCountry()) {
                DebugLog.debug("PopRateConsultant", "当前用户为高评分国家用户:" + CountryUtils.getCountry() + ", 弹出高评分国家用户的评分引导");
                new RateUsDialog(activity).show();
            } else {
                DebugLog.debug("PopRateConsultant", "当前用户为低评分国家用户:" + CountryUtils.getCountry() + ", 走普通评分引导流程");
                new RateDialog(activity, true).show();
            }
        }
        // Cleared even when canPopRate returned false, so a scene flag never carries over to a
        // later call.
        setFromFinishPage(false);
        setFromComposeDone(false);
    }

    /**
     * Shows the dialog without checking or updating the show count, the last show time or the
     * scene flags.
     */
    public void showRateDialog(Activity activity) {
        if (CountryUtils.isSpecialCountry()) {
            DebugLog.debug("PopRateConsultant", "当前用户为高评分国家用户:" + CountryUtils.getCountry() + ", 弹出高评分国家用户的评分引导");
            new RateUsDialog(activity).show();
        } else {
            DebugLog.debug("PopRateConsultant", "当前用户为低评分国家用户:" + CountryUtils.getCountry() + ", 走普通评分引导流程");
            new RateDialog(activity, true).show();
        }
    }

    public void setFromFinishPage(boolean fromFinishPage) {
        this.fromFinishPage = fromFinishPage;
    }

    public void setFromComposeDone(boolean fromComposeDone) {
        this.fromComposeDone = fromComposeDone;
    }
}
