/*
 * Picks a per-frame progress value from a list according to draw time and passes it to the shader
 * as a uniform. The bitmap it draws over is decoded from a file path once, at construction.
 */
package com.video.master.function.template.frame;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.gpuimage.filter.BitmapFilter;

import java.nio.FloatBuffer;

public class FrameSequenceFilter extends BitmapFilter {
    private final float[] frameTimes;
    private final float frameDuration;
    private long timestamp;

    public FrameSequenceFilter(float fps, float[] progressList, String backgroundPath) {
        // A non-positive rate falls back to 25 fps, giving 40 ms per frame.
        if (fps <= 0) {
            fps = 25;
        }
        frameDuration = 1000 / fps;
        frameTimes = progressList;
        setBitmap(BitmapFactory.decodeFile(backgroundPath));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, long timestamp) {
        // Kept so that onPrepareDraw can choose the frame for this time.
        this.timestamp = timestamp;
        super.onDraw(textureId, vertexBuffer, texCoordBuffer, timestamp);
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
        if (frameTimes == null || getBitmap() == null) {
            super.onPrepareDraw(vertexBuffer);
            return;
        }
        // Divides the time in milliseconds by the frame length; 130 ms at 25 fps gives 130/40,
        // which is frame 3. Times past the end of the list repeat its last value.
        int frameIndex = (int) (timestamp / frameDuration);
        if (frameIndex >= frameTimes.length) {
            frameIndex = frameTimes.length - 1;
        }
        float progress = frameTimes[frameIndex];
        GLES20.glUniform1f(progressLocation, progress);
        super.onPrepareDraw(vertexBuffer);
    }
}
