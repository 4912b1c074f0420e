package com.video.master.function.track.base;

/**
 * TrackParent grows height to fit its tallest child and never shrinks it; a height of 0 is
 * replaced by the default at measure.
 */
public class TrackConfig {
    // 高度是否按内容自适应
    public final boolean wrapContent;
    // 与上一条轨道之间的间距
    public final int spacing;
    // 当前轨道高度
    public int height;

    public TrackConfig(boolean wrapContent, int height, int spacing) {
        this.wrapContent = wrapContent;
        this.spacing = spacing;
        this.height = height;
    }

    /**
     * 生成默认轨道配置
     * @param height 高度
     * @param spacing 轨道间距
     * @return TrackConfig
     */
    public static TrackConfig createDefault(int height, int spacing) {
        return new TrackConfig(false, height, spacing);
    }

    /***
     * 拷贝一份本TrackConfig
     * @return TrackConfig副本
     */
    public TrackConfig copy() {
        return new TrackConfig(wrapContent, height, spacing);
    }
}
