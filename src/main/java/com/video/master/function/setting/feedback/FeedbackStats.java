/*
 * Uploads statistics events for the feedback screen's entry points. The mail entry sends a bare
 * event, and the message entry sends its event with value 1 when enabled and 2 otherwise.
 */
package com.video.master.function.setting.feedback;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

public class FeedbackStats {

    /**
     * 反馈界面邮件入口统计
     */
    public static void logMailEntry() {

        StatisticsTools.upload(new StatisticsEvent(
                "c000_option_mail_ent"
        ));
    }

    /**
     * 反馈界面消息入口统计
     *
     */
    public static void logMessageEntry(boolean enable) {
        StatisticsEvent event = new StatisticsEvent(
                "c000_option_mes_ent"
        );

        if (enable) {
            event.value = "1";
            StatisticsTools.upload(event);
        } else {
            event.value = "2";
            StatisticsTools.upload(event);
        }
    }
}
