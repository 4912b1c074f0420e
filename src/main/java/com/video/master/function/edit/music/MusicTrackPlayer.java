/*
 * Plays one audio file from a filesystem path through a single MediaPlayer, wrapping its
 * asynchronous prepare and seek callbacks in boolean state flags. play() prepares on first use,
 * and startPlayback() then either starts at once or seeks, in which case the seek-complete
 * callback does the actual start; load() prepares without starting. The paused, playing and
 * prepared flags mirror the player's state so that pause, resume, stop and seek can be called in
 * any order. When hasTimer and timerEnabled are both set, a main-looper Handler runs progressTask
 * to cut playback at endPosition. release() frees the player, and most calls then return early
 * until load() builds a new one.
 */
package com.video.master.function.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

public class MusicTrackPlayer {
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String path;
    private int duration;
    /**
     * Bounds of the clip in milliseconds. seekRelative offsets are added to startPosition, and
     * progressTask stops at endPosition; setSource() and reset() put both back to 0.
     */
    private int startPosition;
    private int endPosition;

    private boolean looping;
    private boolean playing;
    private boolean completed;
    private boolean prepared;
    private boolean paused;

    private PlaybackListener listener;
    /**
     * Absolute position from a seek made before prepare finished. startPlayback() applies it only
     * when it is above 0, so -1 and 0 both mean none, and preparePlayer() clears it.
     */
    private int pendingSeek = -1;
    /**
     * The seek-complete callback reads this to decide whether to start the player after a seek;
     * pause() clears it and seekInternal() sets it from autoStart.
     */
    private boolean resumeOnSeek = true;

    /**
     * progressTask is posted only when both are set, but hasTimer alone makes startPlayback() seek
     * to startPosition instead of starting directly.
     */
    private boolean hasTimer;
    private boolean timerEnabled;

    private Handler handler = new Handler(Looper.getMainLooper());

    // Stops or restarts playback once the end position is reached
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !playing) {
                return;
            }
            int currentTime = getCurrentPosition();
            int diff = endPosition - currentTime;
            DebugLog.debug("audiodev", "差时：" + diff);
            // Re-posts 5 ms short of the remaining time, so the delay shrinks toward the end: with
            // endPosition 10000 and position 9000, diff is 1000 and the task runs again after 995
            // ms; once within 5 ms it pauses.
            if (diff > 5) {
                handler.postDelayed(this, diff - 5);
            } else {
                playing = false;
                mediaPlayer.pause();

                // startPlayback() seeks back to startPosition unless a pending seek is waiting,
                // and the seek-complete callback restarts playback and re-arms this task.
                if (looping) {
                    completed = false;
                    startPlayback();
                } else {
                    DebugLog.debug("audiodev", "音乐终结时间：" + System.currentTimeMillis());
                    handler.removeCallbacks(this);
                    completed = true;
                    if (listener != null) {
                        listener.onStop(path, true);
                    }
                }
            }
        }
    };

    public interface PlaybackListener {
        void onStart(String path, int position);

        void onResume(String path, int position);

        void onPause(String path);

        void onStop(String path, boolean isAuto);
    }

    /**
     * Does nothing unless pause() ran. The countdown is re-posted with the time left to
     * endPosition, e.g. endPosition 8000 and position 6500 gives 1500 ms.
     */
    public void resume() {
        if (paused) {
            paused = false;
            mediaPlayer.start();
            playing = true;
            if (hasTimer && timerEnabled) {
                handler.postDelayed(progressTask, endPosition - mediaPlayer.getCurrentPosition());
            }
            if (null != listener) {
                listener.onResume(path, mediaPlayer.getCurrentPosition());
            }
        }
    }

    /**
     * seekTo is relative to the clip start: with startPosition 2000, seekRelative(500, true) seeks
     * to 2500, and playback restarts once the seek completes.
     */
    public void seekRelative(int seekTo, boolean autoStart) {
        seekInternal(startPosition + seekTo, autoStart);
    }

    private void seekInternal(int seekTo, boolean autoStart) {
        if (null == mediaPlayer) {
            return;
        }
        // Pausing and cancelling the countdown first keeps progressTask from firing while the
        // position jumps; the seek-complete callback re-arms it if autoStart was true.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playing = false;
            if (hasTimer && timerEnabled) {
                handler.removeCallbacks(progressTask);
            }
        }
        resumeOnSeek = autoStart;
        // MediaPlayer cannot seek before preparation finishes, so the target is held for
        // startPlayback() to apply.
        if (!prepared) {
            DebugLog.debug("audiodev", "seek,但此时还没有初始化好，标记");
            pendingSeek = seekTo;
            return;
        }
        // seekTo throws IllegalStateException in states such as stopped; the seek is then dropped
        // and only logged.
        try {
            mediaPlayer.seekTo(seekTo);
            DebugLog.debug("audiodev", "seekTo,位置：" + seekTo + " 相对位置：" + (seekTo - startPosition) + " 时间：" + System.currentTimeMillis());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file leaves the current source and flags untouched. Otherwise prepared is cleared
     * so the next play() prepares the new path; the player itself is not touched here.
     */
    public void setSource(String path) {
        if (!FileUtils2.exists(path)) {
            return;
        }
        this.path = path;
        duration = MediaUtil.getDurationFromPath(path);
        prepared = false;
        hasTimer = false;
        startPosition = 0;
        endPosition = 0;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setCountdownEnabled(boolean enabled) {
        timerEnabled = enabled;
    }

    /**
     * A first call, or one after stop(), prepares asynchronously and starts from onPrepared; later
     * calls go through startPlayback().
     */
    public void play() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (null == mediaPlayer) {
            return;
        }
        // Pausing an active track and removing the countdown first means a repeated play() does
        // not stack progressTask posts.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (hasTimer) {
                handler.removeCallbacks(progressTask);
            }
        }
        if (!prepared) {
            preparePlayer(true);
        } else {
            startPlayback();
        }
    }

    /**
     * Acts only while the player is actually playing. A stopped MediaPlayer must be prepared again
     * before it can start, which is why prepared is cleared and the next play() re-prepares.
     */
    public void stop() {
        if (null == mediaPlayer) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playing = false;
            paused = false;
            prepared = false;
            if (hasTimer && timerEnabled) {
                handler.removeCallbacks(progressTask);
            }
            if (listener != null) {
                listener.onStop(path, false);
            }
        }
    }

    /**
     * A pending seek or a clip start leads to seekTo, and the start then happens in the
     * seek-complete callback, gated by resumeOnSeek. Otherwise the player starts here, and onStart
     * gets the current position.
     */
    private void startPlayback() {
        if (pendingSeek > 0) {
            mediaPlayer.seekTo(pendingSeek);
            pendingSeek = -1;
        } else {
            if (hasTimer) {
                mediaPlayer.seekTo(startPosition);
                DebugLog.debug("audiodev", "start seek: " + System.currentTimeMillis());
            } else {
                mediaPlayer.setLooping(looping);
                mediaPlayer.start();
                playing = true;
                if (listener != null) {
                    listener.onStart(path, mediaPlayer.getCurrentPosition());
                }
            }
        }
    }

    /**
     * The prepared callback captures autoStart: true from play() starts at once, while false from
     * load() just leaves the player ready.
     */
    private void preparePlayer(final boolean autoStart) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Rebuilds the player after release(). play() returns on a null player, so only load()
        // reaches this.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (hasTimer) {
                handler.removeCallbacks(progressTask);
            }
        }
        // reset() returns the player to idle from whatever state it was in; idle is the only state
        // that accepts setDataSource.
        mediaPlayer.reset();
        prepared = false;
        pendingSeek = -1;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (autoStart) {
                        startPlayback();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Fires when the file plays to its natural end rather than at endPosition, and
                    // is reported as an automatic stop.
                    completed = true;
                    if (hasTimer) {
                        handler.removeCallbacks(progressTask);
                    }
                    if (listener != null) {
                        listener.onStop(path, true);
                    }
                    DebugLog.debug("audiodev", "播放complete");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.debug("audiodev", "错误信息：" + what + " " + extra);
                    // Returning true marks the error handled, so the completion listener is not
                    // called afterwards.
                    return true;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (resumeOnSeek) {
                        DebugLog.debug("audiodev", "real seek time : " + System.currentTimeMillis());
                        // Playback actually starts here after startPlayback() seeks, so onStart
                        // reports the position after the seek.
                        mediaPlayer.start();
                        DebugLog.debug("audiodev", "start开始，是否在播放中：" + mediaPlayer.isPlaying());
                        playing = true;
                        int currentPosition = getCurrentPosition();
                        if (hasTimer && timerEnabled) {
                            // e.g. endPosition 8000 and a seek landing at 3000 posts progressTask
                            // after 5000 ms.
                            int time = endPosition - currentPosition;
                            handler.postDelayed(progressTask, time);
                            DebugLog.debug("audiodev", "开始倒计时");
                        }
                        if (listener != null) {
                            listener.onStart(path, currentPosition);
                        }
                    }
                }
            });
            // prepared stays false until onPrepared runs. If setDataSource throws, the exception
            // is only printed and the player stays unprepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns -1 after release(); otherwise the raw player position in ms, not relative to
     * startPosition.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return duration;
    }

    public String getSource() {
        return path;
    }

    public void load(String source) {
        setSource(source);
        preparePlayer(false);
    }

    public MusicTrackPlayer() {
    }

    public MusicTrackPlayer(String source) {
        setSource(source);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Marks paused even when nothing was playing, which is the flag resume() checks. Clearing
     * resumeOnSeek keeps a seek already in flight from restarting playback.
     */
    public void pause() {
        if (null == mediaPlayer) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            DebugLog.debug("audiodev", "音乐真的暂停了");
        }
        paused = true;
        playing = false;
        resumeOnSeek = false;
        if (hasTimer && timerEnabled) {
            handler.removeCallbacks(progressTask);
        }
        if (listener != null) {
            listener.onPause(path);
        }
    }

    /**
     * reset() runs first, so a listener gets onStop before the player is freed. Afterwards
     * mediaPlayer is null, and only load() builds a new one.
     */
    public void release() {
        reset();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sets path to an empty string, so play() returns early until a new source is set.
     * onStop(false) is sent only if the player was playing.
     */
    public void reset() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (listener != null) {
                listener.onStop(path, false);
            }
            playing = false;
            paused = false;
            if (hasTimer && timerEnabled) {
                handler.removeCallbacks(progressTask);
            }
        }
        hasTimer = false;
        prepared = false;
        paused = false;
        startPosition = 0;
        endPosition = 0;
        pendingSeek = -1;
        duration = 0;
        path = "";
        // Brings the player back to idle while keeping the instance for reuse, unlike release().
        mediaPlayer.reset();
    }
}
