package com.video.master.application.event;

/**
 * AppCore的后台初始化（偏好、语言、版本记录）已完成
 */
public class MainReadyEvent {
}
