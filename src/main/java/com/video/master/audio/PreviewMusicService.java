package com.video.master.audio;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.video.master.function.edit.player.IMediaPlayerListener;

/**
 * Plays one music piece between a start and an end time for the music panels' preview, on its own
 * ExoPlayer beside the edit's video. Positions are milliseconds from the start of the set range.
 */
public class PreviewMusicService {
    private final SimpleExoPlayer player;
    private IMediaPlayerListener listener;

    public PreviewMusicService(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED && listener != null) {
                    listener.onPlayComplete();
                }
            }
        });
    }

    public void setListener(IMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void addEventListener(Player.EventListener eventListener) {
        player.addListener(eventListener);
    }

    public void setSource(String path, long startMs, long endMs) {
        player.setMediaItem(new MediaItem.Builder().setUri(path)
                .setClipStartPositionMs(startMs).setClipEndPositionMs(endMs).build());
        player.prepare();
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** A source is set and buffered enough to play. */
    public boolean isPrepared() {
        return player.getPlaybackState() == Player.STATE_READY;
    }

    /** Stops and drops the source; setSource starts over. */
    public void reset() {
        player.stop();
        player.clearMediaItems();
    }
}
