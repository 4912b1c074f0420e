/*
 * Registers the punk theme under id 32594, the same id PunkThemeInfo reports, and supplies
 * PunkThemeRenderer as the frame component built from the theme's id and model.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk;

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class PunkTheme extends ThemeComponentSet {
    public PunkTheme(ThemeModel model) {
        super(32594, model);
    }

    @Override
    protected ThemeFrameComponent createEffectInfo() {
        return new PunkThemeRenderer(getThemeId(), getThemeModel());
    }
}
