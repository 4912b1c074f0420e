package com.video.master.function.edit.player;

/**
 * A playback failure reported to IMediaPlayerListener.onPlayError.
 */
public class MediaPlayerException extends Exception {

    public MediaPlayerException(String message) {
        super(message);
    }
}
