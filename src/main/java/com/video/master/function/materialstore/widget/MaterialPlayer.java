/*
 * Wraps one MediaPlayer that loops a preview video. Playback starts only through startIfCan, which
 * needs four flags at once: not released, prepared by setDataSource, ready from the layout, and
 * wantsToPlay from start. So start, setReady(true) and a successful setDataSource may come in any
 * order. The surface callback attaches the display when a surface appears and detaches it when the
 * surface goes. stop clears prepared, so playing again needs a new setDataSource. release is
 * final: every later call does nothing to the player.
 */
package com.video.master.function.materialstore.widget;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays a store material's preview video, looping, on a SurfaceView. It starts once it has both a
 * prepared video and a ready surface (setReady), whichever comes last.
 */
public class MaterialPlayer implements PlayerController {
    /**
     * Looping is set here and again after each reset in setDataSource.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private SurfaceHost surfaceHost;
    private SurfaceCallback callback;
    private boolean prepared;
    private boolean ready;
    /**
     * Set by start and onResume, cleared by pause and stop. It lets setReady(true) start playback
     * only if start was asked for.
     */
    private boolean wantsToPlay;
    /**
     * Once true it stays true, and every method then leaves mediaPlayer alone.
     */
    private boolean released;

    public MaterialPlayer() {
        mediaPlayer.setLooping(true);
    }

    /** The surface to show on; its holder's life is passed on to the callback. */
    public void setSurface(SurfaceHost host) {
        surfaceHost = host;
        // Each call registers another callback on the holder. The host and the optional callback
        // hear surface events even after release.
        host.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!released) {
                    // Attaches a surface that appears after setDataSource, which only attaches one
                    // that is already valid.
                    mediaPlayer.setDisplay(holder);
                }
                host.onSurfaceCreated(MaterialPlayer.this);
                if (callback != null) {
                    callback.onSurfaceCreated(MaterialPlayer.this);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                host.onSurfaceChanged(MaterialPlayer.this);
                if (callback != null) {
                    callback.onSurfaceChanged(MaterialPlayer.this);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (!released) {
                    // Detaches the display so the player does not keep drawing to a destroyed
                    // surface.
                    mediaPlayer.setDisplay(null);
                }
                host.onSurfaceDestroyed(MaterialPlayer.this);
                if (callback != null) {
                    callback.onSurfaceDestroyed(MaterialPlayer.this);
                }
            }
        });
    }

    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
    }

    /** The view is laid out: a video that waits for it starts. */
    public void setReady(boolean ready) {
        this.ready = ready;
        startIfCan();
    }

    /** Opens the video at path (prepared at once); it plays on start(). */
    public void setDataSource(String path) throws MPlayerException {
        if (released) {
            return;
        }
        try {
            // Returns the player to its idle state so a new source can be set, even while another
            // video is loaded or playing.
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(path);
            if (surfaceHost != null && surfaceHost.getHolder().getSurface() != null
                    && surfaceHost.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceHost.getHolder());
            }
            // prepare is synchronous, so the calling thread waits until the video is opened.
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            // Cleared so startIfCan and the other guarded calls do not act on a player that failed
            // to open.
            prepared = false;
            throw new MPlayerException("cannot open " + path, e);
        }
    }

    public void play(String path) throws MPlayerException {
        setDataSource(path);
        start();
    }

    @Override
    public void start() {
        wantsToPlay = true;
        startIfCan();
    }

    private void startIfCan() {
        // The isPlaying check keeps a repeated start or setReady from restarting a video that is
        // already running.
        if (!released && prepared && ready && wantsToPlay && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        wantsToPlay = false;
        // Calling pause on a MediaPlayer that is not playing would be an invalid state call, hence
        // the check.
        if (!released && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Back on screen: plays again. */
    @Override
    public void onResume() {
        start();
    }

    public void stop() {
        wantsToPlay = false;
        if (!released && prepared) {
            mediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again before it can start, so this forces a
            // new setDataSource.
            prepared = false;
        }
    }

    @Override
    public void seekTo(int positionMs) {
        if (!released && prepared) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    @Override
    public boolean isPlaying() {
        return !released && prepared && mediaPlayer.isPlaying();
    }

    public void setMuted(boolean muted) {
        if (!released) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            mediaPlayer.release();
        }
    }
}
