package com.video.master.gpuimage.filter.effect;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * A timed effect drawn by a fragment shader with uniforms for the time (iTime), the output size
 * and a touch point (fractions of the output). Subclasses run their animation in cycles of
 * animDuration ms followed by animInterval ms of rest, counted from startTimeMs.
 */
public class ShaderFilter extends ImageFilter {
    protected int timeLocation;
    protected int widthLocation;
    protected int heightLocation;
    protected int touchXLocation;
    protected int touchYLocation;
    protected long startTimeMs;
    protected int animDuration = 1000;
    protected int animInterval;
    private final float touchX;
    private final float touchY;

    public ShaderFilter(float touchX, float touchY, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.touchX = touchX;
        this.touchY = touchY;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public int getAnimInterval() {
        return animInterval;
    }

    public void setAnimInterval(int animInterval) {
        this.animInterval = animInterval;
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "iTime");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        touchXLocation = GLES20.glGetUniformLocation(getProgram(), "touchX");
        touchYLocation = GLES20.glGetUniformLocation(getProgram(), "touchY");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(touchXLocation, touchX);
        setFloat(touchYLocation, touchY);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(widthLocation, width);
        setFloat(heightLocation, height);
    }

    /** A timed draw: sends the time (updateTime), then draws when shouldRender allows. */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        updateTime(timeMs);
        if (shouldRender(timeMs)) {
            drawFrame(textureId, cubeBuffer, textureBuffer);
        }
    }

    /** Sends the time of the frame to the shader (iTime, in seconds by default). */
    protected void updateTime(long timeMs) {
        setFloat(timeLocation, timeMs / 1000f);
    }

    /** Whether a frame is drawn at this time: inside the filter's time range. */
    protected boolean shouldRender(long timeMs) {
        return isActiveAt(timeMs);
    }

    /** Draws the frame with the uniforms as they stand. */
    protected void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
