package com.video.master.application.event;

/**
 * AppCore的后台初始化（偏好、语言、版本记录）已完成。它也是一个AppInitializedEvent，
 * 订阅后者的模块同时收到。
 */
public class MainReadyEvent extends AppInitializedEvent {
}
