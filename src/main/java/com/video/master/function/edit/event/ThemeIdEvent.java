package com.video.master.function.edit.event;

/**
 * A theme whose package is broken, by its id: the theme list's TimestampEvent subscriber drops it.
 */
public class ThemeIdEvent extends TimestampEvent {

    public ThemeIdEvent(long themeId) {
        super(themeId);
    }
}
