package com.video.master.function.edit.keytheme.shorttheme.theme2;

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

/**
 * Short theme 2 (21233): this build holds none of its renderer, so it shows the clips with
 * the shared frame component and the default components of a theme.
 */
public class ShortTheme2Template extends ThemeComponentSet {

    public ShortTheme2Template(ThemeModel themeModel) {
        super(21233, themeModel);
    }

    @Override
    protected ThemeFrameComponent createEffectInfo() {
        return new ThemeFrameComponent(getThemeId(), getThemeModel());
    }
}
