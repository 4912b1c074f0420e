package com.video.master.function.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.video.master.function.edit.event.EditPositionEvent;
import com.video.master.utils.file.FileUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Plays one looping audio file. Every control except prepare first checks that the file still
 * exists, and does nothing if it is gone.
 */
public class MusicPlayer {
    private MediaPlayer mediaPlayer;
    private final Object lock = new Object();
    private String path;

    public MusicPlayer(String path, boolean playNow) {
        prepare(path, playNow);
    }

    // Posts an event when the music file is missing
    private boolean ensureFileExists() {
        if (FileUtils2.exists(path)) {
            return true;
        }
        EventBus.getDefault().post(new EditPositionEvent(1));
        return false;
    }

    public void stop() {
        if (!ensureFileExists()) {
            return;
        }
        // After release the player is null, so pause, play, restart and seek do nothing until
        // prepare creates a new one.
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void pause() {
        if (!ensureFileExists()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    // Pause is only issued while playing, so a second pause call is a no-op.
                    boolean playing = mediaPlayer.isPlaying();
                    if (playing) {
                        mediaPlayer.pause();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void restart() {
        if (!ensureFileExists()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    // Rewinds before starting, so restart always plays from the beginning, whether
                    // the player was playing or paused.
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void play() {
        if (!ensureFileExists()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    boolean playing = mediaPlayer.isPlaying();
                    if (!playing) {
                        mediaPlayer.start();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void prepare(String res, boolean autoStart) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
            path = res;
            mediaPlayer.setDataSource(res);
            // The whole file repeats until it is stopped.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation always lands at 0. With autoStart false the player stays
                    // prepared but silent until play().
                    mediaPlayer.seekTo(0);
                    if (autoStart) {
                        mediaPlayer.start();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void seek(int seek) {
        if (!ensureFileExists()) {
            return;
        }
        synchronized (lock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seek);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
