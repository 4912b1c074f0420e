package com.video.master.function.edit.keytheme.event;

/** A one-key theme was picked in the theme list: the player applies it. */
public class ThemeSelectEvent {
    private final int themeId;

    public ThemeSelectEvent(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
