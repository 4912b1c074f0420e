package com.video.master.statistics.event;

/** The statistics event under the name that the save-and-share screens use. */
public class StatisticEvent extends com.video.master.statistics.bean.StatisticsEvent {
    public StatisticEvent(String eventId) {
        super(eventId);
    }
}
