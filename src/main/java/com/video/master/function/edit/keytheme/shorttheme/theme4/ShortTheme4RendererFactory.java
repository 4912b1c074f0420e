/*
 * Binds theme id 21232, the value ShortTheme4Info also reports, to a theme model. It supplies a
 * ShortTheme4Renderer built from the id and model held by the base set.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme4;

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class ShortTheme4RendererFactory extends ThemeComponentSet {

    public ShortTheme4RendererFactory(ThemeModel themeModel) {
        super(21232,themeModel);
    }

    @Override
    protected ThemeFrameComponent createEffectInfo() {
        return new ShortTheme4Renderer(getThemeId(),getThemeModel());
    }
}
