package com.video.master.gpuimage.filter.art.common;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * An art filter made of passes: the base draws the picture's line image, the subclass renders
 * its passes from the textures it is given, and the base draws the last pass's texture out.
 */
public abstract class ArtMultiPassFilter extends ImageFilter {

    /** The textures a subclass's passes read. */
    public static class PassTextures {
        /** The input picture. */
        public int sourceTexture;
        /** The input with its outlines drawn. */
        public int lineTexture;
        /** What a subclass's own line pass finds edges in. */
        public int edgeInputTexture;
        /** What a subclass's own line pass draws the lines over. */
        public int edgeReferenceTexture;
    }

    private final EdgeProgram lineProgram = new EdgeProgram();
    private final PassTextures passTextures = new PassTextures();

    /** Renders the subclass's passes and returns the texture to draw out. */
    protected abstract int renderToTexture(PassTextures textures);

    @Override
    public void onInit() {
        super.onInit();
        lineProgram.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        lineProgram.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized() || getOutputWidth() <= 0 || getOutputHeight() <= 0) {
            return;
        }
        int[] viewport = new int[4];
        int[] frameBuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBuffer, 0);
        passTextures.sourceTexture = textureId;
        passTextures.edgeInputTexture = textureId;
        passTextures.edgeReferenceTexture = textureId;
        passTextures.lineTexture = lineProgram.render(textureId, textureId, getOutputWidth(), getOutputHeight());
        int result = renderToTexture(passTextures);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        super.onDraw(result, cubeBuffer, textureBuffer);
    }

    /** Frees the passes' programs; subclasses free theirs after calling this. */
    public void onDestroyPrograms() {
        lineProgram.destroy();
    }

    @Override
    public void onDestroy() {
        onDestroyPrograms();
        super.onDestroy();
    }
}
