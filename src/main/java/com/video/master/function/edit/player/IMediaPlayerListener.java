package com.video.master.function.edit.player;

/**
 * Callbacks of a clip-list player (ExoVideoPlayer, the editor's VideoPlayerController): positions
 * are in milliseconds on the whole timeline, indexes are clip (window) indexes.
 */
public interface IMediaPlayerListener {

    /**
     * Progress of loading a new list of sources.
     */
    enum LoadingStatue {
        START,
        FINISH,
        ERROR
    }

    void onSeekComplete();

    /**
     * The current clip's size, its rotation, whether it is a video, and where it starts and ends
     * on the timeline.
     */
    void onVideoSizeChanged(int width, int height, int degree, boolean isVideo,
                            long minTimeStamp, long maxTimeStamp);

    void onLoadingStatusChanged(LoadingStatue statue);

    void onFirstFrameRender(int position);

    void onProgressChanged(int position);

    /**
     * Playback moved on to clip index; isPeriodTransition is set when it did so by itself.
     */
    void onPlayNext(int index, boolean isPeriodTransition);

    void onPausePlayer();

    void onResumePlayer();

    void onPlayComplete();

    void onPlayError(MediaPlayerException e);
}
