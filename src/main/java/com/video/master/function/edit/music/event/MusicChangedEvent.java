package com.video.master.function.edit.music.event;

/** The edited video's music changed: the player reloads it. */
public class MusicChangedEvent {
}
