/*
 * Captures, once at construction, the summed trimmed length from VideoEditDataManager's shared
 * instance.
 */
package com.video.master.config;

import com.video.master.av.edit.VideoEditDataManager;

/**
 * 时长信息类
 */
public class TimingInfo {
    public final long durationMillis = VideoEditDataManager.getInstance().sumTrimmedLength();
}
