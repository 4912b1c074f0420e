package com.video.master.application.event;

/**
 * 应用初始化完成，等待它的统计任务可以开始
 */
public class AppInitializedEvent {
}
