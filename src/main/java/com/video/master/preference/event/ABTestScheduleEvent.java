package com.video.master.preference.event;

/**
 * ABTestManager的定时任务到点
 */
public class ABTestScheduleEvent {
}
