/*
 * Plays a list of trimmed media clips through one ExoPlayer as a single continuous timeline. A
 * global position is the sum of the trim durations of earlier clips plus the player's position
 * inside the current window. preparePlayer builds one source per clip into a concatenated source,
 * and releasePlayer saves the in-window position so the next prepare can restore it. Seeks are
 * serialized: while one is in flight the target status is STATUE_WAIT_SEEK, and later requests are
 * stored and replayed on STATE_READY or after a 500 ms timeout. A main-thread handler drives a 16
 * ms progress tick and rebuilds the player after a decoder initialization failure.
 */
package com.video.master.function.edit.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.media.MediaFormat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.video.master.R;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.utils.RawResourceUris;
import com.video.master.utils.log.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class ExoVideoPlayer implements AnalyticsListener, VideoFrameMetadataListener {
    private static final String TAG = "GoExoPlayer";

    /**
     * Message codes for the main-thread handler: a repeating progress tick, two timeouts that
     * force a queued seek, and a rebuild of the player.
     */
    private static final int EVENT_PROGRAM = 6;
    private static final int EVENT_SEEK_TIMEOUT = 7;
    private static final int EVENT_REAL_SEEK_TIMEOUT = 8;
    private static final int EVENT_CHANGE_VIDEO = 16;

    // values of mPlayStatue / mTargetPlayStatue
    private static final int STATUE_PLAYING = 1;
    private static final int STATUE_PAUSED = 2;
    private static final int STATUE_ENDED = 3;
    private static final int STATUE_SEEKING = 4;
    /**
     * Used only as a target status: a seek issued here has not yet reached STATE_READY, so new
     * seek requests are stored instead of issued.
     */
    private static final int STATUE_WAIT_SEEK = 5;

    /**
     * mRepeatMode is passed straight to setRepeatMode, so these must equal the library's OFF, ONE
     * and ALL repeat modes (0, 1, 2).
     */
    private static final int REPEAT_MODE_OFF = 0;
    private static final int REPEAT_MODE_ONE = 1;
    private static final int REPEAT_MODE_ALL = 2;

    // playback states reported by the player
    private static final int STATE_IDLE = 1;
    /**
     * Compared against getPlaybackState and the state given to onPlayerStateChanged, so they must
     * equal the library's values 1 to 4.
     */
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    /**
     * Matches the library's period-transition discontinuity reason, reported when playback moves
     * from one window into another.
     */
    private static final int REASON_PERIOD_TRANSITION = 0;

    /**
     * Compared with the result of Util.inferContentType; any other type falls through to a
     * progressive source.
     */
    private static final int TYPE_DASH = 0;
    private static final int TYPE_SS = 1;
    private static final int TYPE_HLS = 2;

    private Context context;

    private ProgressListener progressListener;

    private Handler handler;
    /**
     * Clip list whose indices match the windows of the concatenated source, because
     * buildMediaSources adds one source per clip in order.
     */
    private List<MediaClip> mPlaylist;
    private List<MediaSource> mMediaSources;

    private SimpleExoPlayer mPlayer;
    private IMediaPlayerListener mListener;
    /**
     * The isClip value of the last prepare, reused when the player is rebuilt after a decoder
     * error.
     */
    private boolean mClipSources;

    private PlaybackParameters mPlaybackParameters = PlaybackParameters.DEFAULT;

    private float mVolume = 1f;

    private int mRepeatMode = REPEAT_MODE_OFF;

    /**
     * In-window position in ms that preparePlayer restores through seekWindow; releasePlayer saves
     * the player's position here.
     */
    private int mCurrentPosition = 0;
    /**
     * Index into mPlaylist of the current clip, updated from player events and seeks; several
     * readers clamp it to the last index before use.
     */
    private int mCurrentWindow = 0;

    // global position of the last executed seek
    private int mPreSeekPos = -1;
    // global seek destination waiting for the running seek to finish
    private int mTargetSeekPos = -1;
    // in-window seek destination waiting for the running seek to finish
    private int mTargetRealSeekPos = -1;
    /**
     * Set by loadPlaylist and cleared by the first rendered frame or by an error; while set,
     * getActualWindowIndex returns mCurrentWindow without asking the player.
     */
    private boolean mIsLoadingSource = false;
    private boolean mIsTouchSeeking = false;
    /**
     * Requested play state, applied at prepare, after the first frame, and when a seek resolves
     * without moving.
     */
    private boolean mPlayWhenReady = false;
    /**
     * When set, a finished seek or first frame starts playback even if mPlayWhenReady is false;
     * pausePlayer and STATE_ENDED clear it.
     */
    private boolean mIsPlayAfterSeek = false;
    private boolean mIsLooping = false;
    private boolean mIsLoopingSingle = false;
    /**
     * Gates onRenderedFirstFrame to one run per prepared player; releasePlayer resets it.
     */
    private boolean mIsRenderFirstFrameFinish = false;

    /**
     * When true, getGlobalPosition stops capping the in-window position, and in single-loop mode
     * the progress tick ends playback near the clip's trim end.
     */
    private boolean mIsTrimVideo = false;
    /**
     * Chooses what resumePlayback does after the end: false resumes where it is, true seeks back
     * to a start position first.
     */
    private boolean mIsNeedReplay = true;
    private boolean mIsMuteVolume = false;

    /**
     * Time of beginTouchSeek, used by endTouchSeek to detect a short tap.
     */
    private long mTouchSeekbarTime;

    // if true, when end touching should continue playing
    private boolean mIsPlayWhenTouchSeekbar = false;

    /**
     * Consumed by resumePlayback in single-loop mode to seek to 2000 ms before the clip's trim
     * end.
     */
    private boolean rewindPending;

    /**
     * mPlayStatue is what the player is doing now; mTargetPlayStatue is where it is heading, and
     * STATUE_WAIT_SEEK there marks a seek in flight.
     */
    private int mPlayStatue = STATUE_PAUSED;
    private int mTargetPlayStatue = STATUE_PAUSED;

    /**
     * Must be set before any prepare, since preparePlayer reads its surfaces without a null check.
     */
    private PlayerConfig mConfig;

    /**
     * Actions from queueAction, run in insertion order on the next first rendered frame;
     * releasePlayer discards any still waiting.
     */
    private final Queue<Runnable> pendingActions = new LinkedBlockingDeque<>();

    /**
     * set once the blank video has been swapped after a decoder init failure.
     */
    private boolean mIsChangeVideo = false;

    /**
     * Raw resource played for MediaFileInfo clips; onPlayerError switches it once to the 640 by
     * 640 variant.
     */
    private int mEmptyVideoRes = R.raw.empty_video;

    public ExoVideoPlayer(Context context) {
        this.context = context;
        mMediaSources = new ArrayList<>();
        mPlaylist = new ArrayList<>();

        // Bound to the main looper, so ticks, timeouts and rebuilds all run on the main thread in
        // posting order.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVENT_PROGRAM) {
                    // Re-posts itself before ticking, so progress is reported every 16 ms until
                    // some code removes EVENT_PROGRAM; onProgressTick can remove it because the
                    // re-post already happened.
                    handler.sendEmptyMessageDelayed(EVENT_PROGRAM, 16L);
                    onProgressTick();
                } else if (msg.what == EVENT_CHANGE_VIDEO) {
                    DebugLog.debug(TAG, "retro to init player...");
                    // Rebuilds with the isClip of the failed prepare; releasePlayer saved the
                    // position, so the new player seeks back to it.
                    releasePlayer();
                    preparePlayer(mClipSources);
                } else if (msg.what == EVENT_SEEK_TIMEOUT) {
                    Log.w(TAG, "seek to timeout, force seek to");
                    if (mTargetSeekPos != -1 && mPlayer != null) {
                        // Leaving STATUE_WAIT_SEEK first is required, otherwise seekToPosition
                        // would store the target again instead of issuing it.
                        mTargetPlayStatue = !mPlayer.getPlayWhenReady() ? STATUE_PAUSED :
                                STATUE_PLAYING;
                        seekToPosition(mTargetSeekPos);
                    }
                } else if (msg.what == EVENT_REAL_SEEK_TIMEOUT) {
                    Log.w(TAG, "real seek to timeout, force real seek to");
                    if (mTargetRealSeekPos != -1 && mPlayer != null) {
                        mTargetPlayStatue = !mPlayer.getPlayWhenReady() ? STATUE_PAUSED :
                                STATUE_PLAYING;
                        seekInWindow(mTargetRealSeekPos);
                    }
                }
            }
        };
    }

    /**
     * Seeks to pos ms inside the current window, not on the global timeline. While a seek is in
     * flight it only stores pos and arms a timeout, so the last stored value wins. Otherwise it
     * records the global equivalent in mPreSeekPos and either handles an unchanged position here
     * or issues seekTo and waits.
     */
    public void seekInWindow(int pos) {
        if (mPlayer == null) {
            return;
        }
        if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
            mTargetRealSeekPos = pos;
            // Earlier timeouts are not removed here, so the first one to fire issues whatever
            // position is stored by then.
            handler.sendEmptyMessageDelayed(
                    EVENT_REAL_SEEK_TIMEOUT, 500);
            return;
        }
        handler.removeMessages(EVENT_PROGRAM);
        handler.removeMessages(EVENT_SEEK_TIMEOUT);
        handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);

        mTargetSeekPos = -1;
        mTargetRealSeekPos = -1;
        // Global form of the target: pos plus the trim durations of earlier clips. With trims of
        // 3000 and 5000 ms, window 1 and pos 1200 give 4200.
        mPreSeekPos = pos + sumDurationUpTo(mCurrentWindow - 1);

        long windowDuration = mPlaylist.get(mCurrentWindow).getVideoInfo().getDuration();
        // Clamped to the clip's full source duration, not its trim duration: duration 8000 and pos
        // 9000 give 8000.
        int target = (int) ((pos < windowDuration) ? pos : windowDuration);
        long posLong = target;
        long ePos = mPlayer.getCurrentPosition();
        // When the player already sits on the target, no seekTo is issued and no seek callbacks
        // follow, so status and resume are handled here.
        if (ePos == posLong) {
            updatePlayState();
            if (mPlayStatue == STATUE_PLAYING) {
                handler.removeMessages(EVENT_PROGRAM);
                handler.sendEmptyMessage(EVENT_PROGRAM);
            } else if (mPlayWhenReady || mIsPlayAfterSeek) {
                mPlayer.setPlayWhenReady(true);
                handler.removeMessages(
                        EVENT_SEEK_TIMEOUT);
                handler.sendEmptyMessage(EVENT_PROGRAM);
                handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);

                if (mListener != null) {
                    mListener.onProgressChanged(target + sumDurationUpTo(mCurrentWindow - 1));
                    mListener.onResumePlayer();
                }
            }
        } else {
            // The seek completes when onPlayerStateChanged sees STATE_READY while the target
            // status is STATUE_WAIT_SEEK.
            mPlayer.seekTo(mCurrentWindow, posLong);
            mPlayStatue = STATUE_SEEKING;
            mTargetPlayStatue = STATUE_WAIT_SEEK;
        }
    }

    /**
     * True after a non-looping end or setStopped; pausePlayer keeps it, so resumePlayback can tell
     * an ended player from a paused one.
     */
    public boolean isStateStopped() {
        return mPlayStatue == STATUE_ENDED;
    }

    /**
     * Used to restore a saved position after prepare; it stops the tick but does not enter
     * STATUE_WAIT_SEEK itself.
     */
    private void seekWindow(int windowIndex, long positionMs) {
        if (mPlayer != null) {
            mCurrentWindow = windowIndex;
            handler.removeMessages(EVENT_PROGRAM);
            mPlayer.seekTo(windowIndex, positionMs);
        }
    }

    /**
     * Picks the source: a VideoInfo with a raw resource id plays that resource, a MediaFileInfo
     * plays the blank video resource instead of its own path, and anything else parses its path
     * and chooses DASH, SmoothStreaming, HLS or progressive by the inferred content type.
     */
    private MediaSource buildMediaSource(VideoInfo2 videoInfo) {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()));
        if (videoInfo instanceof VideoInfo && ((VideoInfo) videoInfo).getRawResId() != 0) {
            Uri uri = RawResourceUris.INSTANCE.toUri(context, ((VideoInfo) videoInfo).getRawResId());
            return new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(uri));
        }
        Uri normalUri;
        if (videoInfo instanceof MediaFileInfo) {
            // The blank video gets its length from the clipping applied in buildMediaSources.
            normalUri = RawResourceUris.INSTANCE.toUri(context, mEmptyVideoRes);
            return new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(normalUri));
        }

        normalUri = Uri.parse(videoInfo.getPath());
        switch (Util.inferContentType(normalUri)) {
            case TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(factory),
                        factory).createMediaSource(MediaItem.fromUri(normalUri));
            case TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(factory),
                        factory).createMediaSource(MediaItem.fromUri(normalUri));
            case TYPE_HLS:
                return new HlsMediaSource.Factory(factory)
                        .createMediaSource(MediaItem.fromUri(normalUri));
            default:
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(normalUri));
        }
    }

    /**
     * One source per clip, in playlist order. MediaFileInfo clips are always clipped to their trim
     * range; other clips are clipped only when isClip is true and otherwise play in full.
     */
    private List<MediaSource> buildMediaSources(List<MediaClip>
                                               playList, boolean isClip) {
        List<MediaSource> list = new ArrayList<>();
        for (int i = 0; i < playList.size(); i++) {
            if (!isClip && !(playList.get(i).getVideoInfo() instanceof MediaFileInfo)) {
                list.add(buildMediaSource(playList.get(i).getVideoInfo()));
            } else {
                ClippingMediaSource source =
                        new ClippingMediaSource(
                                buildMediaSource(playList.get(i)
                                        .getVideoInfo()),
                                (playList.get(i).getTrim().getStartTime() / 1000) * 1000,
                                (playList.get(i).getTrim().getEndTime() / 1000) * 1000);
                list.add(source);
            }
        }
        return list;
    }

    /**
     * Returns the first clip whose cumulative trim end is at least pos. With trims of 3000 and
     * 5000, pos 3000 gives 0, pos 3001 gives 1, and any pos past 8000 falls back to 0.
     */
    private int windowForPosition(int pos) {
        int windowIndex = 0;
        long totalDuration = 0;
        for (int i = 0; i < mPlaylist.size(); i++) {
            totalDuration += mPlaylist.get(i).getTrim().getDuration();
            if (totalDuration >= pos) {
                return i;
            }
        }
        return windowIndex;
    }

    /**
     * Looping the whole list wins over looping one clip; the mode is also stored so preparePlayer
     * can apply it to a new player.
     */
    private void applyRepeatMode() {
        if (mIsLooping) {
            mRepeatMode = REPEAT_MODE_ALL;
        } else if (mIsLoopingSingle) {
            mRepeatMode = REPEAT_MODE_ONE;
        } else {
            mRepeatMode = REPEAT_MODE_OFF;
        }
        if (mPlayer != null) {
            mPlayer.setRepeatMode(mRepeatMode);
        }

    }

    /**
     * Sums trim durations of clips 0 to index inclusive, so sumDurationUpTo(mCurrentWindow - 1) is
     * the global start of the current window. With trims of 3000 and 5000, index 0 gives 3000 and
     * index -1 gives 0.
     */
    private int sumDurationUpTo(int index) {
        if (index < 0) {
            return 0;
        }
        int res = 0;
        for (int i = 0; i <= index; i++) {
            res += mPlaylist.get(i).getTrim().getDuration();
        }
        return res;
    }

    /**
     * Runs once per prepared player, on the first frame or at STATE_ENDED. It reports the first
     * frame, ends a pending load with onPlayNext, then picks the play state: touch seeking keeps
     * it paused, a play-after-seek request forces play, and otherwise mPlayWhenReady applies.
     */
    private void finishPendingLoad() {
        int curPos = getGlobalPosition();
        if (mListener != null) {
            mListener.onFirstFrameRender(curPos);
        }
        if (mIsLoadingSource) {
            mIsLoadingSource = false;
            if (mListener != null) {
                mListener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue
                        .FINISH);
                // Clamped to the last index when mCurrentWindow is past the end of the list.
                mCurrentWindow = mCurrentWindow >= mPlaylist.size() ?
                        mPlaylist.size() - 1 : mCurrentWindow;
                mListener.onPlayNext(mCurrentWindow, false);
            }
        }

        if (mIsTouchSeeking) {
            handler.removeMessages(EVENT_PROGRAM);
            mPlayer.setPlayWhenReady(false);
        } else {
            if (mIsPlayAfterSeek) {
                handler.removeMessages(EVENT_PROGRAM);
                handler.sendEmptyMessage(EVENT_PROGRAM);
                mPlayer.setPlayWhenReady(true);
                if (mListener != null) {
                    mListener.onResumePlayer();
                }
            } else {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(mPlayWhenReady);
                }
                if (mPlayWhenReady) {
                    handler.removeMessages(EVENT_PROGRAM);
                    handler.sendEmptyMessage(EVENT_PROGRAM);
                    if (mListener != null) {
                        mListener.onResumePlayer();
                    }
                }
            }
        }
    }

    /**
     * In single-loop trimmed mode the clip ends 70 ms before its trim end: a trim end of 5000000
     * µs gives 5000 ms and an end check at 4930.
     */
    private void onProgressTick() {
        if (mPlayStatue == STATUE_ENDED) {
            handler.removeMessages(EVENT_PROGRAM);
        } else {
            int curPos = getGlobalPosition();
            if (mListener != null) {
                mListener.onProgressChanged(curPos);
            }
            if (mIsLoopingSingle && mIsTrimVideo) {
                long endPos = mPlaylist.get(mCurrentWindow).getTrim()
                        .getEndTime() / 1000 - 70;
                // Not checked while a seek is in flight.
                if (mTargetPlayStatue != STATUE_WAIT_SEEK &&
                        mPlayer.getCurrentPosition() >= endPos) {
                    pausePlayer();
                    handleEnd();
                }
            }
        }
    }

    /**
     * When looping the whole list, completion is reported but the status stays playing, since the
     * player repeats by itself; otherwise the status becomes ended and the tick stops.
     */
    private void handleEnd() {
        if (mIsLooping) {
            if (mListener != null) {
                mListener.onProgressChanged(getGlobalPosition());
                mListener.onPlayComplete();
            }
            mPlayStatue = STATUE_PLAYING;
            mTargetPlayStatue = STATUE_PLAYING;
        } else {
            mPlayStatue = STATUE_ENDED;
            mTargetPlayStatue = STATUE_ENDED;
            handler.removeMessages(EVENT_PROGRAM);
            if (mListener != null) {
                mListener.onProgressChanged(getGlobalPosition());
                mListener.onPlayComplete();
            }
        }
    }

    /**
     * Also called directly with null arguments from STATE_ENDED, so the body must not use its
     * parameters.
     */
    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        if (!mIsRenderFirstFrameFinish) {
            mIsRenderFirstFrameFinish = true;
            finishPendingLoad();

            // Tasks run while holding the queue's lock; Java monitors are reentrant, so a task
            // that calls queueAction adds to the same queue and its task also runs in this loop.
            synchronized (pendingActions) {
                while (!pendingActions.isEmpty()) {
                    Runnable task = pendingActions.poll();
                    if (task != null) {
                        task.run();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, int width, int
            height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The event's window index becomes the current window before the listener receives the
        // clip's trim end and the window's start and end offsets.
        mCurrentWindow = eventTime.windowIndex;
        DebugLog.warn("VideoPlayerFragment",
                "width = " + width + ", height = " + height + ", window = " + eventTime.windowIndex);
        if (mListener != null) {
            mListener.onVideoSizeChanged(width, height,
                    mPlaylist.get(mCurrentWindow).getVideoInfo().getTrimEnd(), false,
                    getWindowStartOffset(mCurrentWindow),
                    getWindowPosition(mCurrentWindow));
        }
    }

    /**
     * Reports seek completion to the listener, and reports progress only when no touch seek and no
     * stored seek exists. It then derives mPlayStatue from the player's play flag, so mPlayer must
     * not be null.
     */
    private void updatePlayState() {
        if (mListener != null) {
            if (!mIsTouchSeeking && mTargetSeekPos == -1 && mTargetRealSeekPos == -1) {
                int curPos = getGlobalPosition();
                mListener.onProgressChanged(curPos);
            }
            mListener.onSeekComplete();
        }
        mPlayStatue = mPlayer.getPlayWhenReady() ? STATUE_PLAYING :
                STATUE_PAUSED;
    }

    /**
     * Does nothing for an empty playlist. It builds a new player each time, so the previous one
     * must be released first. Stored mute, repeat, speed and play state are reapplied before
     * sources are set and prepared, and a saved position is restored last.
     */
    private void preparePlayer(boolean isClip) {
        if (mPlaylist != null && mPlaylist.size() != 0) {
            mClipSources = isClip;

            AdaptiveTrackSelection.Factory trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(context);
            mPlayer = new SimpleExoPlayer.Builder(context, renderFactory).setTrackSelector(trackSelector).build();
            mPlayer.addAnalyticsListener(this);
            // The first non-null output wins: surface, then SurfaceView, then TextureView.
            if (mConfig.getSurface() != null) {
                mPlayer.setVideoSurface(mConfig.getSurface());
            } else if (mConfig.getSurfaceView() != null) {
                mPlayer.setVideoSurfaceView(mConfig.getSurfaceView());
            } else if (mConfig.getTextureView() != null) {
                mPlayer.setVideoTextureView(mConfig.getTextureView());
            }

            setMuted(mIsMuteVolume);
            applyRepeatMode();
            setPlaybackParameters(mPlaybackParameters);
            mPlayer.setPlayWhenReady(mPlayWhenReady);
            mPlayer.setVideoFrameMetadataListener(this);

            mMediaSources = buildMediaSources(mPlaylist, isClip);
            mConcatenatingSource = new ConcatenatingMediaSource();
            mConcatenatingSource.addMediaSources(mMediaSources);
            mPlayer.setMediaSource(mConcatenatingSource);
            mPlayer.prepare();
            // Restore position.
            if (mCurrentWindow != 0 || mCurrentPosition != 0) {
                seekWindow(mCurrentWindow, mCurrentPosition);
            }
        }
    }

    /**
     * True while ready or buffering with the play flag set; idle, ended or paused all give false.
     */
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        int playbackState = mPlayer.getPlaybackState();
        return (playbackState == STATE_READY || playbackState == STATE_BUFFERING) && mPlayer.getPlayWhenReady();
    }

    /**
     * Clears timeouts and queued actions, pauses through pausePlayer (which notifies
     * onPausePlayer), saves the position, drops the sources and listeners, then releases the
     * player. Status returns to paused, so a previous end is forgotten.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            handler.removeMessages(EVENT_SEEK_TIMEOUT);
            handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);
            synchronized (pendingActions) {
                pendingActions.clear();
            }
            pausePlayer();
            mPlayStatue = STATUE_PAUSED;
            mTargetPlayStatue = STATUE_PAUSED;
            rewindPending = false;
            // keep the position so the next prepare can restore it
            mCurrentPosition = (int) mPlayer.getCurrentPosition();
            // The saved value is an in-window position but is capped at the total trimmed duration
            // of all clips.
            mCurrentPosition = mCurrentPosition >= getTotalDuration() ? getTotalDuration() :
                    mCurrentPosition;

            mIsRenderFirstFrameFinish = false;
            mMediaSources.clear();
            mMediaSources = null;
            mConcatenatingSource.clear();
            mConcatenatingSource = null;
            mPlayer.removeAnalyticsListener(this);
            mPlayer.clearVideoFrameMetadataListener(this);
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * On any API level exactly one of the two release calls acts; the next prepare then starts
     * from window 0 at position 0.
     */
    public void resetToStart() {
        releaseForLegacyApi();
        releaseForModernApi();
        mCurrentWindow = 0;
        mCurrentPosition = 0;
    }

    /**
     * Posting defers the prepare until the current main-thread message, including any release
     * before it, has finished.
     */
    public void schedulePrepare(final boolean clip) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer(clip);
            }
        });
    }

    /**
     * Each legacy/modern pair uses complementary conditions (SDK at most M versus above M), so a
     * caller can invoke both at one lifecycle point and only one acts.
     */
    public void releaseForLegacyApi() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }

    }

    public void prepareForLegacyApi() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            // Prepares clipped sources unless trim mode is on.
            preparePlayer(!mIsTrimVideo);
        }

    }

    public void prepareForModernApi() {
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            preparePlayer(!mIsTrimVideo);
        }

    }

    public void releaseForModernApi() {
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }

    }

    public boolean isTrimVideo() {
        return mIsTrimVideo;
    }

    public long getCurrentWindowPosition() {
        return getWindowPosition(mCurrentWindow);
    }

    /**
     * Clears both play requests so a later seek completion or first frame does not restart
     * playback; an ended status is kept for resumePlayback.
     */
    public void pausePlayer() {
        if (mPlayer != null) {
            mPlayWhenReady = false;
            mIsPlayAfterSeek = false;
            mPlayer.setPlayWhenReady(false);
            handler.removeMessages(EVENT_PROGRAM);
            if (mPlayStatue != STATUE_ENDED) {
                mPlayStatue = STATUE_PAUSED;
                mTargetPlayStatue = STATUE_PAUSED;
            }
            if (mListener != null) {
                mListener.onPausePlayer();
            }
        }
    }

    /**
     * An ended player either resumes in place, restarts the timeline from 0, or in single-loop
     * mode seeks to the clip's start. A player that has not ended resumes, but in single-loop mode
     * a pending rewind or a position near the clip's end first seeks back.
     */
    public void resumePlayback() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayStatue == STATUE_ENDED) {
            if (!mIsNeedReplay) {
                mPlayWhenReady = true;
                mPlayer.setPlayWhenReady(true);

                handler.removeMessages(EVENT_PROGRAM);
                handler.sendEmptyMessage(EVENT_PROGRAM);
                if (mListener != null) {
                    mListener.onResumePlayer();
                }
            } else {
                if (!mIsLoopingSingle) {
                    mPlayWhenReady = true;
                    mIsPlayAfterSeek = true;
                    seekToPosition(0);
                    if (mListener != null) {
                        mListener.onPlayNext(0, false);
                    }
                } else {
                    mPlayWhenReady = true;
                    mIsPlayAfterSeek = true;
                    // Trim times are microseconds, so dividing by 1000 gives the in-window ms
                    // offset of the trim start.
                    int seekPosition = mIsTrimVideo ?
                            (int) (mPlaylist.get(mCurrentWindow).getTrim().getStartTime() / 1000) : 0;
                    seekInWindow(seekPosition);
                }
            }
        } else {
            // Read before the status is overwritten below.
            boolean lastSeekForReal = mTargetPlayStatue == STATUE_WAIT_SEEK;
            mPlayWhenReady = true;
            mIsPlayAfterSeek = true;
            mPlayStatue = STATUE_PLAYING;
            mTargetPlayStatue = STATUE_PLAYING;
            mIsTouchSeeking = false;
            if (mIsLoopingSingle) {
                if (rewindPending) {
                    rewindPending = false;
                    int endPosition = (int) (mPlaylist.get(mCurrentWindow).getTrim().getEndTime() / 1000);
                    int startPosition = (int) (mPlaylist.get(mCurrentWindow)
                            .getTrim().getStartTime() / 1000);
                    // Seeks 2000 ms before the trim end, but not before the trim start: start 1000
                    // ms and end 2500 ms give 500, so 1000 is used.
                    int seekPosition = endPosition - 2000 < startPosition ? startPosition :
                            endPosition - 2000;
                    seekInWindow(seekPosition);
                } else if (lastSeekForReal && Math.abs(mTargetRealSeekPos - (mPlaylist.get(mCurrentWindow).getTrim().getEndTime() / 1000)) <= 70
                        || Math.abs(mPreSeekPos - sumDurationUpTo(mCurrentWindow)) <= 70) {
                    seekInWindow((int) (mPlaylist.get(mCurrentWindow).getTrim()
                            .getStartTime() / 1000));
                } else {
                    handler.removeMessages(EVENT_PROGRAM);
                    handler.sendEmptyMessage(EVENT_PROGRAM);
                    mPlayer.setPlayWhenReady(true);
                    if (mListener != null) {
                        mListener.onResumePlayer();
                    }
                }
            } else {
                mPlayer.setPlayWhenReady(true);
                if (mListener != null) {
                    mListener.onResumePlayer();
                }

                handler.removeMessages(EVENT_PROGRAM);
                handler.sendEmptyMessage(EVENT_PROGRAM);
            }
        }
    }

    /**
     * Without a player this is a full prepare with clipped sources; with one it pauses, swaps in
     * freshly built clipped sources and prepares again on the same player.
     */
    public void reloadSources() {
        if (mPlayer == null) {
            preparePlayer(true);
            return;
        }
        mPlayer.setPlayWhenReady(false);
        mMediaSources = buildMediaSources(mPlaylist, true);
        mConcatenatingSource = new ConcatenatingMediaSource();
        mConcatenatingSource.addMediaSources(mMediaSources);
        mPlayer.setMediaSource(mConcatenatingSource);
            mPlayer.prepare();
    }

    /**
     * Releases, resets to window 0 at position 0, reports progress 0, and prepares clipped sources
     * on the next main-thread message.
     */
    public void restartPlayback() {
        releasePlayer();
        mCurrentWindow = 0;
        mCurrentPosition = 0;
        if (mListener != null) {
            mListener.onProgressChanged(0);
        }

        schedulePrepare(true);
    }

    /**
     * Marks a load in progress until the first frame or an error, copies the playlist, drops
     * stored seeks if one is in flight, releases, picks a start position and schedules prepare.
     * Clipped sources start at 0; full sources start at the clip's trim start.
     */
    public void loadPlaylist(List<MediaClip> playlist, boolean isClip) {
        mIsLoadingSource = true;
        if (mListener != null) {
            mListener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.START);
        }

        // setPlaylist clears mPlaylist before copying, so passing mPlaylist itself would empty it;
        // the identity check skips that case.
        if (playlist != mPlaylist) {
            setPlaylist(playlist);
        }

        if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
            mTargetSeekPos = -1;
            mTargetRealSeekPos = -1;
        }

        releasePlayer();
        if (isClip) {
            mCurrentPosition = 0;
        } else {
            // The playlist must not be empty here, since index -1 would be read.
            mCurrentWindow = mCurrentWindow >= playlist.size() ?
                    playlist.size() - 1 : mCurrentWindow;
            mCurrentPosition = (int) (playlist.get(mCurrentWindow)
                    .getTrim().getStartTime() / 1000);
        }
        schedulePrepare(isClip);
    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime, int reason) {
        // Entering window 0 by a transition is treated as the end of the timeline; in either
        // looping mode the status is then forced back to playing and the tick restarted.
        if (reason == REASON_PERIOD_TRANSITION) {
            mCurrentWindow = eventTime.windowIndex;
            if (mCurrentWindow == 0) {
                handleEnd();
                if (mIsLooping || mIsLoopingSingle) {
                    mPlayStatue = STATUE_PLAYING;
                    mTargetPlayStatue = STATUE_PLAYING;
                    handler.removeMessages(EVENT_PROGRAM);
                    handler.sendEmptyMessage(EVENT_PROGRAM);
                    if (mListener != null) {
                        mListener.onResumePlayer();
                    }
                }
            }
            if (mListener != null) {
                // true marks a window change made by the player, unlike the false passed from
                // seeks and loads.
                mListener.onPlayNext(mCurrentWindow, true);
            }
        }
    }



    @Override
    public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int state) {
        String stateString = "UNKNOWN_STATE-";
        switch (state) {
            case STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED-";
                mIsPlayAfterSeek = false;
                if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
                    updatePlayState();
                }
                // Ending also finishes a pending load and runs queued actions; the first-frame
                // gate makes this a no-op if a frame was already rendered.
                onRenderedFirstFrame(null, null, 0);
                handleEnd();
                break;
            case STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE-";
                break;
            case STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING-";
                break;
            case STATE_READY:
                stateString = "ExoPlayer.STATE_READY-";
                // READY ends the in-flight seek. A stored global seek wins over a stored in-window
                // seek; with neither, playback starts if play-after-seek was requested and no
                // touch seek is active.
                if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
                    mTargetPlayStatue = playWhenReady ? STATUE_PLAYING :
                            STATUE_PAUSED;
                    if (mTargetSeekPos != -1) {
                        seekToPosition(mTargetSeekPos);
                    } else if (mTargetRealSeekPos != -1) {
                        seekInWindow(mTargetRealSeekPos);
                    } else if (!mIsTouchSeeking && mIsPlayAfterSeek) {
                        handler.removeMessages(EVENT_PROGRAM);
                        handler.sendEmptyMessage(EVENT_PROGRAM);
                        mPlayer.setPlayWhenReady(true);
                        if (mListener != null) {
                            mListener.onResumePlayer();
                        }
                    }
                } else {
                    mTargetPlayStatue = !playWhenReady ? STATUE_PAUSED :
                            STATUE_PLAYING;
                }
                break;
        }
        String stateLog = "change state to : " + stateString + ", playWhenReady: " +
                playWhenReady;
    }














    /**
     * Marks a seek in flight for every processed seek, including those from seekWindow, then
     * immediately notifies onSeekComplete through updatePlayState.
     */
    @Override
    public void onSeekProcessed(EventTime eventTime) {
        mCurrentWindow = eventTime.windowIndex;
        mPlayStatue = STATUE_SEEKING;
        mTargetPlayStatue = STATUE_WAIT_SEEK;
        handler.removeMessages(EVENT_PROGRAM);
        updatePlayState();
    }






    /**
     * Stops the tick and timeouts, ends a pending load with an error status, and forwards the
     * message. Only the first decoder initialization failure triggers a rebuild with the other
     * blank video; a later one returns early.
     */
    @Override
    public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
        handler.removeMessages(EVENT_PROGRAM);
        handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);
        handler.removeMessages(EVENT_SEEK_TIMEOUT);
        if (mIsLoadingSource) {
            mIsLoadingSource = false;
            if (mListener != null) {
                mListener.onLoadingStatusChanged(IMediaPlayerListener.LoadingStatue.ERROR);
            }
        }

        int type = error.type;
        // A null message is reported as an empty string.
        String msg = error.getMessage() == null ? "" : error.getMessage();
        if (mListener != null) {
            mListener.onPlayError(new MediaPlayerException(msg));
        }

        error.printStackTrace();

        //Catch decoder exception first time
        if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
            if (mIsChangeVideo) {
                DebugLog.debug(TAG, "has change video, but failed...");
                return;
            }
            mIsChangeVideo = true;
            mEmptyVideoRes = R.raw.empty_video_640_640;
            handler.removeMessages(EVENT_CHANGE_VIDEO);
            handler.sendEmptyMessage(EVENT_CHANGE_VIDEO);
            DebugLog.debug(TAG, "catch render exception! try to change 640*640 blank video");
        }
    }









    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    /**
     * Seeks to global 0 with both play requests set, so playback starts once the seek resolves.
     */
    public void replayFromStart() {
        mIsPlayAfterSeek = true;
        mPlayWhenReady = true;
        mIsTouchSeeking = false;
        mCurrentPosition = 0;
        seekToPosition(0);
    }

    /**
     * Tasks run at the next first rendered frame; once a frame has been rendered they wait for the
     * next prepared player.
     */
    public void queueAction(Runnable task) {
        synchronized (pendingActions) {
            pendingActions.add(task);
        }
    }

    /**
     * Seeks on the global timeline, clamping pos to 0 up to the total trimmed duration. While a
     * seek is in flight it stores the target and arms a timeout. Otherwise it finds the target
     * window, notifies onPlayNext if the window changes, and either resumes in place or seeks.
     */
    public void seekToPosition(int pos) {
        if (pos >= getTotalDuration()) {
            pos = getTotalDuration();
        }
        pos = pos < 0 ? 0 : pos;
        if (mPlayer == null) {
            return;
        }
        if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
            mTargetSeekPos = pos;
            handler.sendEmptyMessageDelayed(EVENT_SEEK_TIMEOUT,
                    500);
            return;
        }
        handler.removeMessages(EVENT_PROGRAM);
        handler.removeMessages(EVENT_SEEK_TIMEOUT);
        handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);

        mTargetSeekPos = -1;
        mTargetRealSeekPos = -1;
        mPreSeekPos = pos;
        boolean stateEquals = false;
        // The comparison uses the position before the window change below.
        if (getGlobalPosition() == pos) {
            stateEquals = true;
        }
        int targetIndex = windowForPosition(pos);
        if (mCurrentWindow != targetIndex) {
            mCurrentWindow = targetIndex;
            if (mListener != null) {
                mListener.onPlayNext(targetIndex, false);
            }
        }

        if (stateEquals) {
            // Already playing at the target, so the tick is restarted and the play flag
            // reasserted.
            if (mPlayStatue == STATUE_PLAYING) {
                mPlayer.setPlayWhenReady(true);
                handler.removeMessages(EVENT_PROGRAM);
                handler.sendEmptyMessage(EVENT_PROGRAM);
            } else if (mPlayWhenReady || mIsPlayAfterSeek) {
                mPlayer.setPlayWhenReady(true);
                handler.removeMessages(
                        EVENT_SEEK_TIMEOUT);
                handler.sendEmptyMessage(EVENT_PROGRAM);
                handler.removeMessages(EVENT_REAL_SEEK_TIMEOUT);

                if (mListener != null) {
                    mListener.onProgressChanged(pos);
                    mListener.onResumePlayer();
                }
            }
        } else {
            // In-window offset is pos minus the global start of the target window: trims of 3000
            // and 5000 with pos 4200 give window 1 and offset 1200.
            mPlayer.seekTo(mCurrentWindow, pos - sumDurationUpTo(mCurrentWindow - 1));
            mPlayStatue = STATUE_SEEKING;
            mTargetPlayStatue = STATUE_WAIT_SEEK;
        }
    }

    public boolean isLooping() {
        return mIsLooping;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    public boolean isLoopingSingle() {
        return mIsLoopingSingle;
    }

    /**
     * Also resets the position, so the next prepare restores the start of that window.
     */
    public void setCurrentWindow(int currentWindow) {
        mCurrentWindow = currentWindow;
        mCurrentPosition = 0;
    }

    public void setPlayAfterSeek(boolean playAfterSeek) {
        mIsPlayAfterSeek = playAfterSeek;
    }

    public void setConfig(PlayerConfig config) {
        mConfig = config;
    }

    /**
     * Concatenated source of the current player; it is null after release until the next prepare
     * or reload.
     */
    private ConcatenatingMediaSource mConcatenatingSource;

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        // Applied now if a player exists, otherwise by the next preparePlayer.
        applyRepeatMode();
    }

    public void setLoopingSingle(boolean loopingSingle) {
        mIsLoopingSingle = loopingSingle;
        applyRepeatMode();
    }

    /**
     * Copies the elements into the existing list, so later changes to the caller's list are not
     * seen.
     */
    public void setPlaylist(List<MediaClip> playlist) {
        if (mPlaylist.size() != 0) {
            mPlaylist.clear();
        }
        mPlaylist.addAll(playlist);
    }

    public void setListener(IMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Adds the trim durations of earlier clips to the player's position. The position is capped at
     * the trim duration for the last clip and one ms less for other clips, and is not capped in
     * trim mode. With trims of 3000 and 5000, 3000 ms into window 0 gives 2999. A window index
     * past the list with earlier windows present gives 0.
     */
    public int getGlobalPosition() {
        if (mPlayer != null) {
            int windowIndex = getActualWindowIndex();
            int result = 0;
            for (int i = 0; i < windowIndex; i++) {
                if (windowIndex >= mPlaylist.size()) {
                    return result;
                }
                result += mPlaylist.get(i).getTrim().getDuration();
            }
            long curPos = mPlayer.getCurrentPosition();
            long windowDuration = mPlaylist.get(windowIndex)
                    .getTrim().getDuration();
            windowDuration = mIsTrimVideo ? Integer.MAX_VALUE : (windowIndex + 1
                    == mPlaylist.size() ? windowDuration : windowDuration - 1);

            curPos = curPos >= windowDuration ? windowDuration : curPos;

            return (int) (result + curPos);
        } else {
            return 0;
        }
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        mPlaybackParameters = playbackParameters;
        if (mPlaybackParameters != null && mPlayer != null) {
            mPlayer.setPlaybackParameters(mPlaybackParameters);
        }
    }

    /**
     * Uses the stored index while loading, and the stored index clamped to the last clip while a
     * seek is in flight; otherwise it asks the player. Without a player it returns the clamped
     * stored index.
     */
    public int getActualWindowIndex() {
        if (mPlayer != null) {
            if (mIsLoadingSource) {
                return mCurrentWindow;
            }
            if (mTargetPlayStatue == STATUE_WAIT_SEEK) {
                return mCurrentWindow >= mPlaylist.size() ?
                        mPlaylist.size() - 1 : mCurrentWindow;
            }
            return mPlayer.getCurrentWindowIndex();
        }
        return mCurrentWindow >= mPlaylist.size() ?
                mPlaylist.size() - 1 : mCurrentWindow;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setVolume(float volume) {
        // Stored so unmuting and the next prepare can restore it.
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume);
        }
    }

    /**
     * Returns the global end of window index. In single-loop mode it sums full source durations of
     * clips 0 to index. Otherwise it sums trim durations up to index; when the clip at index is
     * not a VideoInfo, it also adds the following MediaFileInfo clips until another kind of clip
     * appears.
     */
    public long getWindowPosition(int index) {
        long result = 0;
        boolean isVideo = mPlaylist.get(index).getVideoInfo() instanceof
                VideoInfo;
        if (mIsLoopingSingle) {
            for (int i = 0; i <= index; i++) {
                result += mPlaylist.get(i).getVideoInfo().getDuration();
            }
        } else {
            for (int i = 0; i < mPlaylist.size(); i++) {
                if (isVideo) {
                    if (index >= i) {
                        result += mPlaylist.get(i).getTrim().getDuration();
                    } else {
                        break;
                    }
                } else {
                    if (index >= i || mPlaylist.get(i).getVideoInfo() instanceof MediaFileInfo) {
                        result += mPlaylist.get(i).getTrim().getDuration();
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean isMuted() {
        return mIsMuteVolume;
    }

    public void setMuted(boolean volume) {
        mIsMuteVolume = volume;
        if (mPlayer != null) {
            // Muting sets the player volume to 0 and keeps mVolume, which unmuting restores.
            if (mIsMuteVolume) {
                mPlayer.setVolume(0f);
            } else {
                mPlayer.setVolume(mVolume);
            }
        }
    }

    public void setReplayNeeded(boolean replay) {
        mIsNeedReplay = replay;
    }

    /**
     * Remembers whether playback was running, then pauses; the touch flag keeps finishPendingLoad
     * and READY from starting playback.
     */
    public void beginTouchSeek() {
        mTouchSeekbarTime = System.currentTimeMillis();
        mIsPlayWhenTouchSeekbar = isPlaying();
        mIsTouchSeeking = true;
        pausePlayer();
    }

    public void endTouchSeek() {
        // A touch under 200 ms drops the stored seek when it lies within 100 ms and within 1% of
        // the total of the last executed seek. With a total of 20000 ms the 1% limit is 200, so
        // 100 applies.
        if (System.currentTimeMillis() - mTouchSeekbarTime <= 200 && Math.abs(mPreSeekPos -
                mTargetSeekPos) <= getTotalDuration() / 100 && Math.abs(mPreSeekPos - mTargetSeekPos) <= 100) {
            mTargetSeekPos = -1;
        }

        mIsTouchSeeking = false;
        // Playback resumes only if it was running when the touch began.
        if (mIsPlayWhenTouchSeekbar) {
            resumePlayback();
        }
    }

    public int getWindowCount() {
        return mPlaylist.size();
    }

    public long getCurrentWindowStartOffset() {
        return getWindowStartOffset(mCurrentWindow);
    }

    /**
     * In single-loop mode it sums full source durations before index. Otherwise a VideoInfo clip
     * starts after the trim durations of all earlier clips, and any other clip starts at the end
     * of the nearest earlier VideoInfo clip. With a VideoInfo of 3000 followed by two
     * MediaFileInfo clips, index 2 starts at 3000, so with getWindowPosition the run is reported
     * as one range.
     */
    public long getWindowStartOffset(int index) {
        boolean isVideo = mPlaylist.get(index).getVideoInfo() instanceof
                VideoInfo;
        int lastVideoIndex;
        if (mIsLoopingSingle) {
            long result = 0;
            for (int i = 0; i < index; i++) {
                result += mPlaylist.get(i).getVideoInfo()
                        .getDuration();
            }
            return result;
        } else {
            if (isVideo) {
                lastVideoIndex = index - 1;
            } else {
                lastVideoIndex = -1;
                for (int i = index - 1; i >= 0; i--) {
                    if (mPlaylist.get(i).getVideoInfo() instanceof VideoInfo) {
                        lastVideoIndex = i;
                        break;
                    }
                }
            }
        }

        return sumDurationUpTo(lastVideoIndex);
    }

    /**
     * Sums full source durations, ignoring trims.
     */
    public int getTotalSourceDuration() {
        int res = 0;
        for (MediaClip clip : mPlaylist) {
            res += clip.getVideoInfo().getDuration();
        }
        return res;
    }

    /**
     * Sums trim durations, which is the length of the global timeline used by seeks and progress.
     */
    public int getTotalDuration() {
        int res = 0;
        for (MediaClip clip : mPlaylist) {
            res += clip.getTrim().getDuration();
        }
        return res;
    }

    public int getCurrentClipStartSeconds() {
        // The trim start divided by 1000, the same in-window ms value resumePlayback seeks to.
        return (int) (mPlaylist.get(mCurrentWindow).getTrim().getStartTime() / 1000);
    }

    public void setRewindPending(boolean rewindPending) {
        this.rewindPending = rewindPending;
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long elapsedMs, long loadDurationMs, Format format, MediaFormat mediaFormat) {
        // Divides the first argument by 1000 before passing it to onProgress; frame progress goes
        // to progressListener only, not to mListener.
        if (progressListener == null)
            return;
        progressListener.onProgress(elapsedMs / 1000);
    }

    /**
     * Reads the live player's speed when one exists, otherwise the stored parameters or the
     * default.
     */
    public float getPlaybackSpeed() {
        if (mPlayer != null) {
            return mPlayer.getPlaybackParameters().speed;
        }
        return mPlaybackParameters != null ? mPlaybackParameters.speed :
                PlaybackParameters.DEFAULT.speed;
    }

    /**
     * Marks the player ended without touching it, so resumePlayback takes its ended path.
     */
    public void setStopped() {
        mPlayStatue = STATUE_ENDED;
        mTargetPlayStatue = STATUE_ENDED;
    }

    @Override
    public String toString() {
        return "GoExoPlayer{" +
                "mRepeatMode=" + mRepeatMode +
                ", mCurrentPosition=" + mCurrentPosition +
                ", mCurrentWindow=" + mCurrentWindow +
                ", mPreSeekPos=" + mPreSeekPos +
                ", mTargetSeekPos=" + mTargetSeekPos +
                ", mTargetRealSeekPos=" + mTargetRealSeekPos +
                ", mTouchSeekbarTime=" + mTouchSeekbarTime +
                ", mIsLoadingSource=" + mIsLoadingSource +
                ", mIsTouchSeeking=" + mIsTouchSeeking +
                ", mPlayWhenReady=" + mPlayWhenReady +
                ", mIsPlayAfterSeek=" + mIsPlayAfterSeek +
                ", mIsLooping=" + mIsLooping +
                ", mIsLoopingSingle=" + mIsLoopingSingle +
                ", mIsRenderFirstFrameFinish=" + mIsRenderFirstFrameFinish +
                ", mIsTrimVideo=" + mIsTrimVideo +
                ", mIsNeedReplay=" + mIsNeedReplay +
                ", mIsMuteVolume=" + mIsMuteVolume +
                ", mIsPlayWhenTouchSeekbar=" + mIsPlayWhenTouchSeekbar +
                ", mPlayStatue=" + mPlayStatue +
                ", mTargetPlayStatue=" + mTargetPlayStatue +
                '}';
    }

    public boolean isFirstFrameRendered() {
        return mIsRenderFirstFrameFinish;
    }

    public boolean isPlayerCreated() {
        return mPlayer != null;
    }

    /**
     * Receives frame timing from onVideoFrameAboutToBeRendered, set through setProgressListener.
     */
    public interface ProgressListener {
        void onProgress(long millis);
    }
}
