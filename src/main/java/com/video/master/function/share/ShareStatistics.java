/*
 * Static helpers, each of which builds one statistics event with a fixed name, copies its
 * arguments into target, detail or extra, and uploads it through StatisticsTools. Some event names
 * are shared: both save-success reports use a000_save_succ, and both share reports use
 * c000_save_share; they differ only in which fields they fill. Two of the methods also write the
 * event content to the debug log before uploading.
 */
package com.video.master.function.share;

import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.log.DebugLog;

/**
 * 分享相关的数据统计
 */

public class ShareStatistics {

    /**
     * 视频保存成功后埋点
     */
    public static void reportSaveSuccess(long requestid, double cost, String currency) {
        // extra is fixed at "1" here, while reportSaveSuccessDetail takes it from the caller.
        StatisticsEvent statisticsEvent = new StatisticsEvent("a000_save_succ");
        statisticsEvent.target = String.valueOf(requestid);
        statisticsEvent.detail = currency;
        statisticsEvent.extra = "1";
        DebugLog.info("DEV", "uploadSaveSuccess: " + statisticsEvent.content);
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * 视频保存成功埋点，type 由调用方传入
     */
    public static void reportSaveSuccessDetail(long requestid, String currency,String type) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("a000_save_succ");
        statisticsEvent.target = String.valueOf(requestid);
        statisticsEvent.detail = currency;
        statisticsEvent.extra = type;
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * 保存完成之后埋点 重新编辑
     */
    public static void reportSaveReedit(String requestId) {
        // Sent through uploadEventExtra with the request id as its only value, instead of building
        // an event here.
        StatisticsTools.uploadEventExtra("c000_save_reedit", requestId);
    }

    /**
     * 保存完成之后埋点 点击分享区分来源
     */
    public static void reportSaveShare(String methodName, String requestId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_save_share");
        // ShareDialogHelper passes the target package name as methodName and the app label as
        // requestId, so target holds the package and detail the label.
        statisticsEvent.target = methodName;
        statisticsEvent.detail = requestId;
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * 保存完成之后埋点 点击分享区分来源
     */
    public static void reportSaveShareDetail(String requestId,String type) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_save_share");
        // Here target carries the request id and extra the type; detail is left unset.
        statisticsEvent.target = requestId;
        statisticsEvent.extra = type;
        StatisticsTools.upload(statisticsEvent);
    }


    /**
     * 保存页退出埋点，记录起止时间
     */
    public static void reportSaveExit(long startTime, long endTime) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_save_exit");
        // Both times are joined with a semicolon, e.g. 1000 and 5000 give "1000;5000".
        statisticsEvent.target = startTime  + ";" + endTime;
        DebugLog.info("DEV", "uploadSaveReturn: " + statisticsEvent.content);
        StatisticsTools.upload(statisticsEvent);
    }

    /**
     * 保存完成埋点
     */
    public static void reportSaveDone(String requestId) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_save_done");
        // The request id goes into extra, not target.
        statisticsEvent.extra = requestId;
        StatisticsTools.upload(statisticsEvent);
    }


    /**
     * 编辑页保存时，主题埋点
     * c000_edit_theme_save
     * id 编辑id
     * vthemeid 编辑的主题id
     * vthemename 主题名称
     */
    public static void reportThemeSave(long editId, String vthemeId, String vthemename) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_edit_theme_save");
        // Appending "" turns the long into its decimal string, e.g. 42 becomes "42".
        statisticsEvent.target = editId + "";
        statisticsEvent.detail = vthemeId;
        statisticsEvent.extra = vthemename;
        StatisticsTools.upload(statisticsEvent);
    }
    /**
     * 分享后，通过theme分享埋点
     * c000_save_theme_share
     * id 编辑id
     * vthemename 主题名称
     */
    public static void reportThemeShare(long editId, String vthemename) {
        StatisticsEvent statisticsEvent = new StatisticsEvent("c000_save_theme_share");
        // ShareDialogHelper calls this after each share launch, as long as a current theme exists.
        statisticsEvent.target = editId + "";
        statisticsEvent.detail = vthemename;
        StatisticsTools.upload(statisticsEvent);
    }
}
