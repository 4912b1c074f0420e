package com.video.master.function.track.base;

import com.video.master.utils.DensityUtils2;

/**
 * 轨道局部尺寸
 */
public class TrackDimens {
    // 轨道条宽度
    public static final int thumbWidth = DensityUtils2.dpToPx(7.0F);
    // 线条宽度
    public static final int lineWidth = DensityUtils2.dpToPx(6.0F);
    // 1s占有的像素(默认)
    public static final int defaultScaleDp = DensityUtils2.dpToPx(48.0F);
    // 最大显示宽度
    public static final int maxWidth = DensityUtils2.dpToPx(78.0F);
    // 小元素宽高
    public static final int itemHeight = DensityUtils2.dpToPx(44.0F);
    // 图标的尺寸,标签的高度, 标签的padding-top
    public static final int iconSize = DensityUtils2.dpToPx(35.0F), labelHeight = DensityUtils2.dpToPx(28.0F), iconPadding =  DensityUtils2.dpToPx(18.0F);
    // 小间距
    public static final int smallPadding =  DensityUtils2.dpToPx(8.0F);
    // 微小间距
    public static final int tinyMargin = DensityUtils2.dpToPx(3.0F);
    // 大轨道的高度
    public static final int trackHeightLarge = DensityUtils2.dpToPx(48.0F);
    // 小轨道的高度
    public static final int trackHeightSmall = DensityUtils2.dpToPx(30.0F);
}
