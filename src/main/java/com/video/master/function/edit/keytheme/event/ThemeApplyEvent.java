package com.video.master.function.edit.keytheme.event;

/** Applies a one-key theme again (no guard against one still applying). */
public class ThemeApplyEvent {
    private final int themeId;

    public ThemeApplyEvent(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
