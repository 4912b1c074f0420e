/*
 * Draws with its own shader while enabled and with a plain ImageFilter while disabled, so it can
 * stay in a chain either way. The inner filter follows the outer one's life: it is initialised in
 * onInit, resized in onOutputSizeChanged and destroyed in onDestroy, so both filters are ready to
 * draw whichever way enabled is set.
 */
package com.video.master.gpuimage.filter.effect;

import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * An effect that can be switched off: then it draws its input unchanged.
 */
public class SwitchableEffectFilter extends ImageFilter {
    /**
     * Draws only while disabled, taking the same texture and buffers as the outer filter.
     */
    private final ImageFilter passThrough = new ImageFilter();
    private boolean enabled = true;

    public SwitchableEffectFilter() {
        super();
    }

    public SwitchableEffectFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onInit() {
        super.onInit();
        passThrough.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        passThrough.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Read at each draw, so setEnabled takes effect from the next frame on.
        if (enabled) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            passThrough.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        passThrough.destroy();
        super.onDestroy();
    }
}
