package com.video.master.statistics;

/** Another entry to StatisticsTools, under the name that the reward mask uses. */
public class StatisticsHelper {
    public static void uploadEvent(String eventId, String value) {
        StatisticsTools.uploadEventField(eventId, value);
    }
}
