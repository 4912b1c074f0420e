package com.video.master.statistics;

import com.video.master.statistics.bean.StatisticsEvent;

/** Another entry to StatisticsTools, under the name that the ad managers and edit panels use. */
public class StatisticsLogger {
    public static void logEvent(String eventId) {
        StatisticsTools.uploadEvent(eventId);
    }

    public static void log(StatisticsEvent event) {
        StatisticsTools.upload(event);
    }
}
