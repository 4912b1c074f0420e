package com.video.master.function.track.base;

import androidx.annotation.Px;

/**
 * 轨道片段接口
 */
public interface TrackClip extends TrackItemView {

    /**
     * 设置时间范围
     * @param start 时间开始
     * @param end 时间结束
     */
    void setTrackTimeRange(long start, long end);

    /**
     * 获取片段起始时间
     */
    long getTrackStartTime();

    /**
     * 获取片段结束时间
     */
    long getTrackEndTime();

    /**
     * 片段是否能剪辑
     */
    boolean isTrimmable();

    /**
     * 设置是否可以剪辑
     */
    void setTrimmable(boolean trimmable);

    /**
     * 设置是否正在拖动
     * @param dragging true -> 拖动中
     */
    void setDragging(boolean dragging);

    /**
     * 获取内容预留边距
     */
    @Px
    int getContentEndPadding();
}
