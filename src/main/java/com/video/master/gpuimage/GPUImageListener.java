package com.video.master.gpuimage;

import android.graphics.SurfaceTexture;

/**
 * Told by the video renderer when its input surface exists, when a video frame has arrived and
 * when the output size changes. Every method has a default, and each one hands on to the next name
 * under which listeners know the same event, so a listener overrides the name it uses.
 */
public interface GPUImageListener {

    /** The renderer's input surface exists: the player draws its frames into it. */
    default void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        onSurfaceTextureAvailable(surfaceTexture);
    }

    default void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
        onSurfaceCreated(surfaceTexture);
    }

    default void onSurfaceCreated(SurfaceTexture surfaceTexture) {
        onSurfaceReady(surfaceTexture);
    }

    default void onSurfaceReady(SurfaceTexture surfaceTexture) {
    }

    /** A frame has arrived at the given timestamp: the view is to be drawn again. */
    default void onFrameAvailable(long timestamp) {
        onFrameUpdate(timestamp);
    }

    default void onFrameUpdate(long timestamp) {
        onFrameUpdated(timestamp);
    }

    default void onFrameUpdated(long timestamp) {
        onRenderFrame(timestamp);
    }

    default void onRenderFrame(long timestamp) {
    }

    /** The output (the view's surface) has this size. */
    default void onOutputSizeChanged(int width, int height) {
        onSizeChanged(width, height);
    }

    default void onSizeChanged(int width, int height) {
        onSizeChange(width, height);
    }

    default void onSizeChange(int width, int height) {
        onSurfaceChanged(width, height);
    }

    default void onSurfaceChanged(int width, int height) {
        onSurfaceSizeChanged(width, height);
    }

    default void onSurfaceSizeChanged(int width, int height) {
    }

    /** A camera preview draws into this surface from now (CameraController). */
    default void onPreviewReady(SurfaceTexture surfaceTexture) {
    }

    /** The camera preview has this size. */
    default void onPreviewSize(int width, int height) {
    }
}
