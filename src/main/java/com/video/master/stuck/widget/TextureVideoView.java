/*
 * The view keeps the path, the surface and the player state in fields shared by its public calls
 * and its listeners. openVideo is the one place a player is built, and it runs from setVideoPath,
 * start and onSurfaceTextureAvailable, but only once both path and surface are set. The wantPlay
 * flag carries a play or pause request across the asynchronous prepare, and the prepared listener
 * reads it. When the surface is destroyed, the player and the surface are both released, and a new
 * surface builds a fresh player.
 */
package com.video.master.stuck.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file, looping, into a TextureView with a MediaPlayer. The player is made when
 * both a path and the view's surface are there; start() before that plays as soon as it is
 * prepared. The callback hears the player's events, and onStartRender once the first frame shows.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String path;
    /**
     * This is true only from the prepared listener until releasePlayer. It guards start, pause and
     * seekTo, which MediaPlayer rejects with IllegalStateException before preparation.
     */
    private boolean prepared;
    /**
     * Set by start and by pause(true), and cleared by pause(false), stop and release. The prepared
     * listener starts playback only while this is true.
     */
    private boolean wantPlay;
    /**
     * Mute stays on: openVideo applies it again to each new player, and nothing turns it off.
     */
    private boolean muted;
    private MediaPlayerCallback callback;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Each call builds a new player, even for the same path. Without a surface yet, the path
        // waits for onSurfaceTextureAvailable.
        openVideo();
    }

    public void start() {
        wantPlay = true;
        // Three cases: a prepared player starts now; a player that is still preparing is started
        // later by the prepared listener through wantPlay; with no player, openVideo tries to
        // build one.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        } else if (mediaPlayer == null) {
            openVideo();
        }
    }

    public void play() {
        start();
    }

    /** Pauses; with keepWish the video starts again as soon as it is next prepared. */
    public void pause(boolean keepWish) {
        // Clearing the flag before preparation ends stops the prepared listener from auto-starting
        // the video.
        wantPlay = keepWish;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void pause() {
        pause(false);
    }

    /** Stops and goes back to the first frame; the player stays for the next start. */
    public void stop() {
        wantPlay = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            // The player is kept rather than released, so a later start plays from the first frame
            // without preparing again.
            mediaPlayer.seekTo(0);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void mute() {
        muted = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void release() {
        wantPlay = false;
        releasePlayer();
    }

    private void releasePlayer() {
        // This is cleared first so that isPlaying, pause and stop never touch a released player.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void openVideo() {
        if (path == null || surface == null) {
            return;
        }
        // Any earlier player is released so that only one player ever draws into the surface.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setSurface(surface);
        player.setLooping(true);
        if (muted) {
            player.setVolume(0f, 0f);
        }
        // prepared is set before the callback runs, so the callback sees isPlaying and
        // getMediaPlayer working. Auto-start happens after the callback.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) {
                callback.onPrepared(mp);
            }
            if (wantPlay) {
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (callback != null) {
                callback.onVideoSizeChanged(mp, width, height);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) {
                callback.onBufferingUpdate(mp, percent);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) {
                callback.onCompletion(mp);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && callback != null) {
                callback.onStartRender();
            }
            // This reports the info as handled only when a callback exists and returns true.
            return callback != null && callback.onInfo(mp, what, extra);
        });
        // With no callback this returns false, and MediaPlayer then calls the completion listener.
        player.setOnErrorListener((mp, what, extra) -> callback != null && callback.onError(mp, what, extra));
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            if (callback != null) {
                callback.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps each SurfaceTexture that becomes available, so a re-shown view
        // rebuilds its player.
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the surface it renders into.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public interface MediaPlayerCallback {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onPrepared(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        boolean onInfo(MediaPlayer mp, int what, int extra);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onStartRender();
    }
}
