package com.video.master.function.edit.keytheme.event;

/** The theme list's data changed: the list redraws. */
public class ThemeDataChangedEvent {
}
