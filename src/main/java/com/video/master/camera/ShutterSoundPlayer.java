/*
 * Plays camera-click and video-record sounds from system sound files through a SoundPool, and can
 * temporarily silence the ringer. Sounds load in the constructor and play only in normal ringer
 * mode, and only if their file was loaded. muteRinger saves the previous mode and restoreRinger
 * puts it back once, with -1 meaning nothing is saved. After release the pool is null and both
 * play methods do nothing.
 */
package com.video.master.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.File;

public class ShutterSoundPlayer {
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private int mClickSoundId = 0;
    private int mRecordSoundId = 0;

    private int mStreamType = AudioManager.STREAM_SYSTEM;
    private int mSavedRingerMode;


    @SuppressLint("NewApi")
    public ShutterSoundPlayer(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSavedRingerMode = -1;
        loadSounds();
    }

    /**
     * Builds the pool only once, with at most 5 streams on the system stream, using the builder
     * API on Lollipop and later.
     */
    private void loadSounds() {
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(5)
                        .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build())
                        .build();
            } else {
                mSoundPool = new SoundPool(5, mStreamType, 0);
            }
            File f_camera = new File("/system/media/audio/ui/camera_click.ogg");
            // A sound is loaded only if its file is readable. Otherwise its id stays 0, and the
            // play methods skip it.
            if (f_camera.canRead()) {
                mClickSoundId = mSoundPool.load(f_camera.getAbsolutePath(), 1);
            }
            File f_recording = new File("/system/media/audio/ui/VideoRecord.ogg");
            if (f_recording.canRead()) {
                mRecordSoundId = mSoundPool.load(f_recording.getAbsolutePath(), 1);
            }
        }
    }

    public synchronized boolean isSilentMode() {
        int currRingerMode = mAudioManager.getRingerMode();
        if (currRingerMode == AudioManager.RINGER_MODE_VIBRATE ||
                currRingerMode == AudioManager.RINGER_MODE_SILENT) {
            return true;
        }
        return false;
    }

    /**
     * If the ringer is already vibrate or silent, nothing is saved, so restoreRinger later leaves
     * the mode untouched.
     */
    public synchronized void muteRinger() {
        int currRingerMode = mAudioManager.getRingerMode();
        if (currRingerMode == AudioManager.RINGER_MODE_VIBRATE ||
                currRingerMode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        mSavedRingerMode = currRingerMode;
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * The 300 ms sleep happens only in normal ringer mode, and it blocks the caller while this
     * object's lock is held.
     */
    public synchronized void playRecordSound(boolean sleep) {
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (mSoundPool != null && mRecordSoundId > 0) {
                mSoundPool.play(mRecordSoundId, 1f, 1f, 0, 0, 1f);
            }
            if (sleep) {
                try {
                    Thread.sleep(300);
                } catch (Throwable th) {
                }
            }
        }
    }

    public synchronized void playClickSound() {
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL &&
                mSoundPool != null && mClickSoundId > 0) {
            mSoundPool.play(mClickSoundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public synchronized void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Resets the saved mode to -1, so a second call does nothing.
     */
    public synchronized void restoreRinger() {
        if (mSavedRingerMode != -1) {
            mAudioManager.setRingerMode(mSavedRingerMode);
            mSavedRingerMode = -1;
        }
    }
}
