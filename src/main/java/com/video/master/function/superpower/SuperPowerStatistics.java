/*
 * Static helpers that build a StatisticsEvent from a name and an optional value, number and ratio,
 * then upload it. Each helper catches and prints any exception, so tracking never throws to its
 * caller.
 */
package com.video.master.function.superpower;

import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;

public class SuperPowerStatistics {
    public static void trackBooleanEvent(String eventName, boolean enabled) {
        try {
            StatisticsEvent event = new StatisticsEvent(eventName);
            // true is sent as "1" and false as "2".
            event.value = enabled ? "1" : "2";
            StatisticsTools.upload(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackValueEvent(String eventName, String value, long number) {
        try {
            StatisticsEvent event = new StatisticsEvent(eventName);
            event.value = value;
            // Numbers and ratios are sent as decimal strings; 7 becomes "7" and 0.5f becomes
            // "0.5".
            event.number = String.valueOf(number);
            StatisticsTools.upload(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackProgressEvent(String eventName, String value, long number, float ratio) {
        try {
            StatisticsEvent event = new StatisticsEvent(eventName);
            event.value = value;
            event.number = String.valueOf(number);
            event.ratio = String.valueOf(ratio);
            StatisticsTools.upload(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackNameEvent(String eventName) {
        try {
            StatisticsTools.uploadEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
