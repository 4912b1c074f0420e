/*
 * Draws one filter pass in which a GpuLayer's matrix and alpha position the input texture, then
 * draws the group's own layers on top. drawTimed binds the texture and vertex data and turns the
 * absolute frame time into a time from the filter's start, wrapped when looping. It hands that
 * time to onDrawFrame, while the layers get the absolute time. setTextureSize keeps the layer's
 * original size in step with the input.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.GpuLayer;

import java.nio.FloatBuffer;

/**
 * Draws its input texture through an animation matrix (the first layer's animation, when texture
 * animation is on), then its own layers over it.
 */
public class AnimatedTextureFilter extends FilterChainGroup {
    /**
     * Holds the animation applied to the input texture. Its original size follows setTextureSize,
     * and its surface size is set to the output size on every frame.
     */
    private final GpuLayer textureLayer = new GpuLayer();
    private boolean textureAnimationEnabled = true;
    /** When set, the texture's animation repeats over the filter's time range. */
    private boolean looping;

    public AnimatedTextureFilter() {
        super();
    }

    public AnimatedTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setTextureAnimationEnabled(boolean enabled) {
        textureAnimationEnabled = enabled;
    }

    public boolean isTextureAnimationEnabled() {
        return textureAnimationEnabled;
    }

    public boolean isLooping() {
        return looping;
    }

    public boolean getLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setTextureSize(int width, int height) {
        super.setTextureSize(width, height);
        textureLayer.setOriginalWidth(width);
        textureLayer.setOriginalHeight(height);
    }

    /** The layer whose animation and alpha the input texture takes. */
    public GpuLayer getTextureLayer() {
        return textureLayer;
    }

    @Override
    protected void drawTimed(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        GLES20.glUseProgram(glProgId);
        prepareDraw();
        // The program is made current and prepareDraw runs before this check, so an uninitialized
        // or hidden filter still does those two steps but draws nothing.
        if (!isInitialized() || !isVisible()) {
            return;
        }
        onFrameUpdate(timeMs);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        // With startTime 2000, endTime 5000 and looping on, a frame at 8500 gives 6500 % 3000 =
        // 500. A startTime of 0 leaves the time unchanged, so looping then wraps it by endTime
        // alone.
        long relativeTime = startTime > 0 ? timeMs - startTime : timeMs;
        if (looping && startTime >= 0 && endTime > startTime) {
            relativeTime = relativeTime % (endTime - startTime);
        }
        onDrawFrame(relativeTime, cubeBuffer, textureBuffer);
        // The layers receive the absolute time, not the relative or wrapped one.
        drawLayers(timeMs);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Draws the input texture at a time from the filter's start, with the texture layer's matrix and alpha. */
    protected void onDrawFrame(long relativeTime, FloatBuffer vertexBuf, FloatBuffer textureBuf) {
        textureLayer.setSurfaceSize(outputWidth, outputHeight);
        textureLayer.resetMatrix();
        // With texture animation off, the matrix sent is the one resetMatrix left, so the texture
        // is drawn without the layer's animation.
        if (textureAnimationEnabled) {
            textureLayer.applyAnimations(relativeTime);
        }
        GLES20.glUniformMatrix4fv(animationMatrixLocation, 1, false, textureLayer.getMatrix(), 0);
        GLES20.glUniform1f(layerAlphaLocation, textureLayer.getAlpha());
        onDrawStart();
        beforeDrawArrays(vertexBuf);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
