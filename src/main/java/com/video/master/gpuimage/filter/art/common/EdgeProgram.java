/*
 * Runs one full-screen pass of a two-texture shader pair into an offscreen framebuffer and returns
 * that framebuffer's texture. initParams looks up the attribute and uniform locations against
 * programId. render then binds the program and the pass's framebuffer and feeds the input and
 * reference textures plus a one-texel offset. It draws a four-vertex strip and hands back the
 * output texture. The locations are only meaningful once initParams has run, so render relies on
 * that order.
 */
package com.video.master.gpuimage.filter.art.common;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.art.ArtProgram;

/**
 * The line pass of the cartoon filters: the reference picture darkened where the input has edges
 * (Sobel strength), so outlines are drawn over it.
 */
public class EdgeProgram extends ArtProgram {
    private int positionLoc;
    private int texCoordLoc;
    private int inputLoc;
    private int referenceLoc;
    private int offsetLoc;

    public EdgeProgram() {
        super("glsl/cartoon_common_vertex_shader.glsl", "glsl/art_cartoon_edge.glsl");
    }

    @Override
    protected void initParams() {
        positionLoc = getAttribLocation("position");
        texCoordLoc = getAttribLocation("inputTextureCoordinate");
        inputLoc = getUniformLocation("inputImageTexture");
        referenceLoc = getUniformLocation("uReference");
        offsetLoc = getUniformLocation("uOffset");
    }

    /** Draws the lines of the input over the reference into the pass's texture and returns it. */
    public int render(int inputTexture, int referenceTexture, int outputWidth, int outputHeight) {
        GLES20.glUseProgram(programId);
        bindFrameBuffer(outputWidth, outputHeight);
        // Clears to transparent black so nothing left in the framebuffer from an earlier use
        // survives where the strip does not draw.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        // One texel in texture units: a 720 x 1280 output sends about (0.00139, 0.00078), while a
        // zero size would send Infinity.
        GLES20.glUniform2f(offsetLoc, 1f / outputWidth, 1f / outputHeight);
        // Input goes on unit 2 and reference on unit 3, and each glUniform1i must name the same
        // unit its texture was bound to.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(inputLoc, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, referenceTexture);
        GLES20.glUniform1i(referenceLoc, 3);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turning the arrays off after the draw stops these attribute locations from staying
        // enabled for whatever program draws next.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        unbindFrameBuffer();
        return getOutputTexture();
    }
}
