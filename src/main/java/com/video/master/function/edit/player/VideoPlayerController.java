package com.video.master.function.edit.player;

import android.content.Context;

import com.google.android.exoplayer2.PlaybackParameters;
import com.video.master.audio.PreviewMusicService;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.music.MusicTrackPlayer;
import com.video.master.ui.MusicClipEditor;

import java.util.List;

/**
 * The editor preview's player: ExoVideoPlayer playing the edit's clips one after another onto the
 * renderer's texture, driven by the player fragment's lifecycle. Positions are milliseconds on the
 * whole timeline. Beside it stand the edit's music (the clip editor, which plays the music tracks)
 * and the player of a single music piece.
 */
public class VideoPlayerController extends ExoVideoPlayer {
    private final MusicClipEditor clipEditor;
    private final MusicTrackPlayer musicPlayer = new MusicTrackPlayer();
    private boolean previewMode;
    private boolean keepLastFrame;
    private float speed = 1f;
    private float volume = 1f;

    public VideoPlayerController(Context context) {
        super(context);
        clipEditor = new MusicClipEditor(context);
        this.context = context;
    }

    public MusicClipEditor getClipEditor() {
        return clipEditor;
    }

    private final Context context;
    private PreviewMusicService previewMusicService;

    /** The music panels' preview player, made on first use. */
    public PreviewMusicService getPreviewMusicService() {
        if (previewMusicService == null) {
            previewMusicService = new PreviewMusicService(context);
        }
        return previewMusicService;
    }

    public MusicTrackPlayer getMusicPlayer() {
        return musicPlayer;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        speed = playbackParameters.speed;
        super.setPlaybackParameters(playbackParameters);
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        super.setVolume(volume);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The clips' lengths changed: the sources are built again.
     */
    public void refreshDuration() {
        reloadSources();
    }

    /**
     * Off while a tool panel is open: playback that reaches the end then stays there instead of
     * starting over.
     */
    public void setPlayerFlag(boolean flag) {
        setReplayNeeded(flag);
    }

    public void setSurfaceSource(PlayerConfig source) {
        setConfig(source);
    }

    /**
     * Drops the output surface; the next prepare needs a new one.
     */
    public void clearSurface() {
        setConfig(new PlayerConfig());
    }

    public void setClips(List<MediaClip> clips) {
        setPlaylist(clips);
    }

    /**
     * Builds the player for the clips set, on the main thread; trimmed clips play only their kept
     * range.
     */
    public void prepareAsync(boolean clip) {
        schedulePrepare(clip);
    }

    public void reloadClips(List<MediaClip> clips, boolean clip) {
        loadPlaylist(clips, clip);
    }

    /**
     * Prepares the player at the start of clip index.
     */
    public void prepare(int index) {
        setCurrentWindow(index);
        schedulePrepare(true);
    }

    public void selectClip(int index) {
        setCurrentWindow(index);
    }

    public void onStart() {
        prepareForModernApi();
    }

    public void onResume() {
        prepareForLegacyApi();
    }

    public void onPause() {
        releaseForLegacyApi();
    }

    public void onStop() {
        releaseForModernApi();
    }

    public void play() {
        resumePlayback();
    }

    public void resume() {
        resumePlayback();
    }

    public void startPlayback() {
        resumePlayback();
    }

    public void pause() {
        pausePlayer();
    }

    public void stop() {
        pausePlayer();
        setStopped();
    }

    public void reset() {
        resetToStart();
    }

    public void release() {
        resetToStart();
        setListener(null);
    }

    public void seekTo(int position) {
        seekToPosition(position);
    }

    public void setAutoPlay(boolean autoPlay) {
        setPlayWhenReady(autoPlay);
    }

    public void setAudioMuted(boolean muted) {
        setMuted(muted);
    }

    public void setSpeed(float speed) {
        setPlaybackParameters(new PlaybackParameters(speed));
    }

    /**
     * In preview mode the whole clips play, not only their trimmed ranges.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public boolean isTimelineMode() {
        return !previewMode;
    }

    /**
     * With keepLastFrame the player stays on the last frame at the end instead of starting over on
     * the next play.
     */
    public void setKeepLastFrame(boolean keepLastFrame) {
        this.keepLastFrame = keepLastFrame;
        setReplayNeeded(!keepLastFrame);
    }

    public boolean willReplay() {
        return !keepLastFrame;
    }

    /**
     * Runs task now when the player shows its sources, or once the first frame is drawn.
     */
    public void runWhenReady(Runnable task) {
        if (isReady()) {
            task.run();
        } else {
            queueAction(task);
        }
    }

    public boolean isReady() {
        return !isLoadingSource();
    }

    public boolean isBuffering() {
        return isLoadingSource();
    }

    public boolean isCompleted() {
        return isStateStopped();
    }

    public boolean isPaused() {
        return !isPlaying() && !isStateStopped();
    }

    public int getDuration() {
        return getTotalDuration();
    }

    public int getCurrentPosition() {
        return getGlobalPosition();
    }

    public int getCurrentClipIndex() {
        return getActualWindowIndex();
    }

    public int getLastClipIndex() {
        return getWindowCount() - 1;
    }

    public int getTimelineOffset() {
        return (int) getCurrentWindowStartOffset();
    }

    public long getClipStartTimestamp(int index) {
        return getWindowStartOffset(index);
    }

    public long getClipEndTimestamp(int index) {
        return getWindowPosition(index);
    }

    public long getMinTimestamp() {
        return getWindowStartOffset(getActualWindowIndex());
    }

    public long getMaxTimestamp() {
        return getWindowPosition(getActualWindowIndex());
    }
}
