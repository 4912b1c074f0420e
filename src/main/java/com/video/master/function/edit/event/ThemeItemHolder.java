/*
 * Wraps one VideoThemeItemBean; the field is package-private and non-final, so classes in this
 * package can replace what getThemeItem returns.
 */
package com.video.master.function.edit.event;

import com.video.master.function.edit.theme.bean.VideoThemeItemBean;

public class ThemeItemHolder {
    VideoThemeItemBean themeItem;

    public ThemeItemHolder(VideoThemeItemBean themeItem) {
        this.themeItem = themeItem;
    }

    public VideoThemeItemBean getThemeItem() {
        return themeItem;
    }
}
