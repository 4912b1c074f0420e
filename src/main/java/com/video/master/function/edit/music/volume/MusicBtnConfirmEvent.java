package com.video.master.function.edit.music.volume;

/** The music volume panel's confirm button was pressed. */
public class MusicBtnConfirmEvent {
}
