/*
 * Picks one value per frame from a table by turning the draw time into a frame number, and sets it
 * as the frame-value uniform before the base filter's own frame-uniform step. draw stores the time
 * first, because applyFrameUniform receives no time.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Filter that sets a per-frame uniform value from a table of keyframe values.
 */
public class KeyframeFilter extends BitmapFilter {
    private long currentTimeMs;
    private int frameIntervalMs;
    private int startFrame;
    private int endFrame;
    private float[] frameValues;

    public void setFrameAnimation(int fps, int min, int max, float[] alphas) {
        // An fps of 0 or below gives an interval of 0, which turns the table off. The division is
        // integer division, so 30 fps gives 33 ms.
        frameIntervalMs = (fps <= 0 ? 0 : (1000 / fps));
        startFrame = min;
        endFrame = max;
        frameValues = alphas;
    }

    @Override
    public void draw(int oesTextureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, long timeMs) {
        currentTimeMs = timeMs;
        super.draw(oesTextureId, gLCubeBuffer, gLTextureBuffer, timeMs);
    }

    @Override
    protected void applyFrameUniform(FloatBuffer gLTextureBuffer) {
        if (frameIntervalMs == 0 || frameValues == null) {
            super.applyFrameUniform(gLTextureBuffer);
            return;
        }
        // For example, with an interval of 33 and a time of 1000, the frame is 30; with startFrame
        // 10 and endFrame 50 the index is 20. Frames outside min to max (inclusive), or past the
        // end of the table, leave the uniform as it was.
        int currentFrame = (int) (currentTimeMs / frameIntervalMs);
        if (currentFrame < startFrame || currentFrame > endFrame) {
            super.applyFrameUniform(gLTextureBuffer);
            return;
        }
        int index = currentFrame - startFrame;
        if (index > frameValues.length - 1) {
            super.applyFrameUniform(gLTextureBuffer);
            return;
        }
        float alpha = frameValues[index];
        GLES20.glUniform1f(frameValueLocation, alpha);
        super.applyFrameUniform(gLTextureBuffer);
    }
}
