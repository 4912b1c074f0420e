package com.video.master.event;

/**
 * 激励视频引导页已关闭
 */
public class RewardGuideCloseEvent {
}
