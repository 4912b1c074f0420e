/*
 * Builds statistics events for the video edit flow and uploads them through StatisticsTools. Each
 * static method is independent and catches every exception, printing it, so a reporting failure
 * never reaches the caller.
 */
package com.video.master.function.videolist;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.time.TimeFormat;

public class VideoEditStats {

    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;

    /**
     * The value is videoStartFirst + 1, so 0 gives "1". The detail joins select and total with an
     * underscore, so 3 of 10 gives "3_10". The extra is the duration formatted by
     * TimeFormat.formatDurationHms.
     */
    public static void reportSelectNext(int videoStartFirst,int select, int total, long duration) {
        try {
            StatisticsEvent event = new StatisticsEvent("c000_edit_select_next");
            event.value = String.valueOf(String.valueOf(videoStartFirst + 1));
            event.detail = select + "_" + total;
            event.extra = TimeFormat.formatDurationHms(duration);

            StatisticsTools.upload(event);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportSelectBack(int selectNum) {

        try {
            StatisticsEvent event = new StatisticsEvent("c000_edit_select_back");
            event.value = String.valueOf(selectNum);

            StatisticsTools.upload(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String title, int times) {
        try {
            StatisticsEvent event = new StatisticsEvent(title);
            event.value = String.valueOf(times);
            StatisticsTools.upload(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the event title through uploadEvent, with no value, detail or extra attached.
     */
    public static void reportRaw(String title) {
        try {
            StatisticsTools.uploadEvent(title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
