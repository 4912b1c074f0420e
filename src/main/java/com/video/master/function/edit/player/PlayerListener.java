/*
 * Lets callers register an anonymous subclass that overrides only the callbacks it needs. It
 * declares no abstract method, but being abstract it can only be used through a subclass.
 */
package com.video.master.function.edit.player;

/**
 * An IMediaPlayerListener that ignores every callback, for listeners that want only a few.
 */
public abstract class PlayerListener implements IMediaPlayerListener {

    @Override
    public void onSeekComplete() {
    }

    /**
     * Clip size, rotation and timeline bounds are dropped unless a subclass overrides this.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int degree, boolean isVideo,
                                   long minTimeStamp, long maxTimeStamp) {
    }

    @Override
    public void onLoadingStatusChanged(LoadingStatue statue) {
    }

    @Override
    public void onFirstFrameRender(int position) {
    }

    @Override
    public void onProgressChanged(int position) {
    }

    @Override
    public void onPlayNext(int index, boolean isPeriodTransition) {
    }

    @Override
    public void onPausePlayer() {
    }

    @Override
    public void onResumePlayer() {
    }

    @Override
    public void onPlayComplete() {
    }

    /**
     * Playback errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onPlayError(MediaPlayerException e) {
    }
}
