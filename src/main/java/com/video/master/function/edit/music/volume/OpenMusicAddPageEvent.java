package com.video.master.function.edit.music.volume;

/** Asks the music panel to open its add page. */
public class OpenMusicAddPageEvent {
}
