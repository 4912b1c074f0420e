package com.video.master.statistics.event;

/** The statistics event under the package name that the collage and theme panels use. */
public class StatisticsEvent extends com.video.master.statistics.bean.StatisticsEvent {
    public StatisticsEvent(String eventId) {
        super(eventId);
    }
}
