package com.video.master.function.edit.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A player output onto a SurfaceTexture (a GL renderer's input): the player draws on a Surface made
 * from it.
 */
public class SurfaceTextureSource extends PlayerConfig {
    public SurfaceTextureSource(SurfaceTexture surfaceTexture) {
        setSurface(new Surface(surfaceTexture));
    }
}
