package com.video.master.function.edit.keytheme.event;

/** Loading the theme list failed: items shown as downloading are reset. */
public class ThemeListLoadFailEvent {
}
