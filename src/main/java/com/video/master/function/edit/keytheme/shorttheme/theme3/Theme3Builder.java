/*
 * Binds theme id 21231, which matches ShortTheme3Info's one-key id, to a ThemeModel. It supplies a
 * Theme3Renderer with that id and model when the base class asks for its frame component.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme3;

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet;
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;

public class Theme3Builder extends ThemeComponentSet {
    public Theme3Builder(ThemeModel themeModel) {
        super(21231, themeModel);
    }

    @Override
    protected ThemeFrameComponent createEffectInfo() {
        return new Theme3Renderer(getThemeId(), getThemeModel());
    }
}
