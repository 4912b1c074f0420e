/*
 * Holds the optional output targets handed to a player. Every field starts null, and
 * VideoPlayerController.clearSurface drops the output by passing a fresh instance with none set.
 */
package com.video.master.function.edit.player;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

/**
 * Where a player draws: ExoVideoPlayer takes the surface first, then a SurfaceView, then a
 * TextureView.
 */
public class PlayerConfig {
    /**
     * Filled by SurfaceTextureSource, which wraps its SurfaceTexture in a new Surface.
     */
    private Surface surface;
    private SurfaceView surfaceView;
    private TextureView textureView;

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }
}
