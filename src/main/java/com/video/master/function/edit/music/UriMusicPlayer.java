/*
 * Plays audio from a content Uri through one MediaPlayer, resolving it with the application
 * context. It follows the same prepare-then-start and seek-then-start flow as the path-based
 * player. load() sets the source and calls play(), so it prepares and starts in one step, and the
 * seek-complete callback does the start whenever startPlayback() seeks. The prepared and playing
 * flags track state, and a main-looper Handler runs progressTask to stop or loop at endPosition
 * when hasTimer and timerEnabled are set. Listeners hear only start and stop, keyed by Uri, and an
 * error during playback also ends in onStop.
 */
package com.video.master.function.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.video.master.application.WowApplication;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.log.DebugLog;

public class UriMusicPlayer {
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Uri uri;

    private boolean looping;
    private boolean playing;
    private boolean completed;
    private boolean prepared;

    private UriPlaybackListener listener;
    /**
     * Absolute seek target held until preparation finishes. startPlayback() uses it only when it
     * is above 0, and preparePlayer() clears it.
     */
    private int pendingSeek = -1;
    private boolean resumeOnSeek = true;

    /**
     * Both must be set for the countdown to be posted, while hasTimer alone decides whether
     * startPlayback() seeks to startPosition before starting.
     */
    private boolean hasTimer;
    private boolean timerEnabled;
    private int startPosition;
    private int endPosition;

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
            // Re-posts 5 ms short of the remaining time: with endPosition 6000 and position 5400,
            // diff 600 re-posts after 595 ms, and the next run within 5 ms pauses.
            if (diff > 5) {
                handler.postDelayed(this, diff - 5);
            } else {
                playing = false;
                mediaPlayer.pause();
                // Looping restarts through startPlayback(), which seeks to startPosition; the
                // seek-complete callback then starts again and re-arms this task.
                if (looping) {
                    completed = false;
                    startPlayback();
                } else {
                    DebugLog.debug("audiodev", "音乐终结时间：" + System.currentTimeMillis());
                    handler.removeCallbacks(this);
                    completed = true;
                    if (listener != null) {
                        listener.onStop(uri, true);
                    }
                }
            }
        }
    };

    public interface UriPlaybackListener {
        void onStart(Uri uri, int position);

        void onStop(Uri uri, boolean isAuto);
    }

    /**
     * Does nothing unless playing. prepared is cleared because a stopped MediaPlayer must be
     * prepared again, so the next play() goes through preparePlayer().
     */
    public void stop() {
        if (null == mediaPlayer) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playing = false;
            prepared = false;
            if (hasTimer && timerEnabled) {
                handler.removeCallbacks(progressTask);
            }
            if (listener != null) {
                listener.onStop(uri, false);
            }
        }
    }

    /**
     * A direct start here reports position 0 to onStart. After a seek, the start and onStart with
     * the real position come from the seek-complete callback instead.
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
                    listener.onStart(uri, 0);
                }
            }
        }
    }

    /**
     * Returns -1 once release() has nulled the player.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return -1;
        }
        return mediaPlayer.getCurrentPosition();
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Afterwards play() and load() return without playing, because preparePlayer(), the only place
     * that builds a player, is reached only through play().
     */
    public void release() {
        reset();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Clears uri, so play() returns early until setSource() or load() gives a new one.
     * onStop(false) is sent only if something was playing.
     */
    public void reset() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (listener != null) {
                listener.onStop(uri, false);
            }
            playing = false;
            if (hasTimer && timerEnabled) {
                handler.removeCallbacks(progressTask);
            }
        }
        prepared = false;
        hasTimer = false;
        startPosition = 0;
        endPosition = 0;
        pendingSeek = -1;
        uri = null;
        mediaPlayer.reset();
    }

    /**
     * Applied through MediaPlayer.setLooping when startPlayback() starts directly, and read by
     * progressTask when the countdown ends.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Accepts null without a check, and play() later returns early on a null uri. prepared is
     * cleared so the new source is prepared on the next play().
     */
    public void setSource(Uri sourcePath) {
        this.uri = sourcePath;
        MediaUtil.getDurationFromUri(sourcePath);
        prepared = false;
        hasTimer = false;
        startPosition = 0;
        endPosition = 0;
    }

    /**
     * The prepared callback captures autoStart; play() passes true, so preparation ends by
     * starting playback.
     */
    private void preparePlayer(final boolean autoStart) {
        if (null == uri) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (hasTimer) {
                handler.removeCallbacks(progressTask);
            }
        }
        // reset() puts the player in idle, the only state in which setDataSource is accepted.
        mediaPlayer.reset();
        prepared = false;
        pendingSeek = -1;
        try {
            // The application context is what resolves the content Uri here.
            mediaPlayer.setDataSource(WowApplication.getApplication(), uri);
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
                    // Natural end of the stream, reported as an automatic stop; playing is cleared
                    // here too.
                    completed = true;
                    playing = false;
                    if (hasTimer) {
                        handler.removeCallbacks(progressTask);
                    }
                    if (listener != null) {
                        listener.onStop(uri, true);
                    }
                    DebugLog.debug("audiodev", "播放complete");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.debug("audiodev", "错误信息：" + what + " " + extra);
                    // Returning true suppresses the completion callback after an error, so
                    // onStop is sent here for a track that was playing.
                    boolean wasPlaying = playing;
                    playing = false;
                    prepared = false;
                    handler.removeCallbacks(progressTask);
                    if (wasPlaying && listener != null) {
                        listener.onStop(uri, false);
                    }
                    return true;
                }
            });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (resumeOnSeek) {
                        DebugLog.debug("audiodev", "real seek time : " + System.currentTimeMillis());
                        // This is the real start after startPlayback() seeks. resumeOnSeek starts
                        // true, and nothing in this class changes it.
                        mediaPlayer.start();
                        DebugLog.debug("audiodev", "start开始，是否在播放中：" + mediaPlayer.isPlaying());
                        playing = true;
                        int currentPosition = getCurrentPosition();
                        if (hasTimer && timerEnabled) {
                            // e.g. endPosition 9000 and a seek landing at 4000 posts progressTask
                            // after 5000 ms.
                            int time = endPosition - currentPosition;
                            handler.postDelayed(progressTask, time);
                            DebugLog.debug("audiodev", "开始倒计时");
                        }
                        if (listener != null) {
                            listener.onStart(uri, currentPosition);
                        }
                    }
                }
            });
            // Returns at once, and prepared flips to true in onPrepared. A failing setDataSource
            // is printed and leaves the player unprepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * When already playing, the player is paused and then restarted through startPlayback() rather
     * than re-prepared.
     */
    public void play() {
        if (null == uri) {
            return;
        }
        if (null == mediaPlayer) {
            return;
        }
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
     * setSource() clears prepared, so play() prepares with autoStart true, and playback starts as
     * soon as preparation finishes.
     */
    public void load(Uri source) {
        setSource(source);
        play();
    }
}
