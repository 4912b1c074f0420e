package com.video.master.function.edit.music.volume;

/** A music download failed: the music list shows its failure toast. */
public class DownloadFailedEvent {
}
