/*
 * Theme set for id 21230, the same id ShortTheme1Info returns, whose frame component is a
 * ShortTheme1Layout built from this set's theme id and model.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme1Template extends ThemeComponentSet {

    public ShortTheme1Template(ThemeModel themeModel) {
        super(21230, themeModel);
    }

    @Override
    protected ThemeFrameComponent createEffectInfo() {
        return new ShortTheme1Layout(getThemeId(), getThemeModel());
    }

}
