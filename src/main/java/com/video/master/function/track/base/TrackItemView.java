package com.video.master.function.track.base;

import android.view.View;

import androidx.annotation.NonNull;

public interface TrackItemView {

    /**
     * 获取对应的View
     * @return View
     */
    @NonNull
    View getView();

    /**
     * 是否需要最后渲染
     * return true -> 本view在其他view之后布局
     */
    boolean isLayoutDeferred();

    /**
     * 获取唯一的ID
     * 被layoutParams引用
     *
     * @return 唯一ID值
     */
    int getUniqueId();

    /**
     * TrackParent reads the track index, margins and anchor ids from these params.
     */
    @NonNull
    TrackParent.LayoutParams getTrackLayoutParams();
}
