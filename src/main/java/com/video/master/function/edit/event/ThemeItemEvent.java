/*
 * Immutable event wrapping one VideoThemeItemBean given at construction; getThemeItem returns that
 * same reference, null included.
 */
package com.video.master.function.edit.event;

import com.video.master.function.edit.theme.bean.VideoThemeItemBean;

public class ThemeItemEvent {
    private VideoThemeItemBean themeItem;

    public ThemeItemEvent(VideoThemeItemBean themeItem) {
        this.themeItem = themeItem;
    }

    public VideoThemeItemBean getThemeItem() {
        return themeItem;
    }
}
