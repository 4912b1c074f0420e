/*
 * Draws the FrameSource frame that matches the elapsed time as a textured, alpha-faded quad,
 * optionally after a mask pass and under an animation matrix. onInit must run first: it builds the
 * coordinate pair, its direct buffers, the uniform locations and the mask drawer, and onDraw draws
 * nothing until then. onOutputSizeChanged sets an orthographic projection and crops the quad to
 * the source aspect. onDraw loads or reuses one texture per frame file through FrameTextureCache
 * and deletes older textures once ten are held.
 */
package com.video.master.function.template.frame;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.function.template.coords.TexCoordPair;
import com.video.master.function.template.editpage.contract.attach.MaskDrawer;
import com.video.master.function.template.editpage.output.AnimationApplier;
import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.gpuimage.filter.ImageFilter;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;

/**
 * Draws the frames of a {@link FrameSource} as a blended layer.
 */
public class MaskTemplateFilter extends ImageFilter {
    @Nullable
    private final AnimationApplier transform;
    @Nullable
    private final MaskFrameConfig config;
    @NonNull
    private final FrameSource frameSource;
    private final int[] textureIds;
    private final LinkedHashMap<File, Integer> textureCache;
    private final FrameTextureCache frameTextureCache;
    private int alphaLocation;
    private TexCoordPair coordsPair;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int matrixLocation;
    private int fixMatrixLocation;
    private final float[] projectionMatrix = new float[16];
    private long startTime;
    private long endTime = Integer.MAX_VALUE;
    private float scale = 1f;
    private final AnimationApplier.AnimationState frameState;
    private MaskDrawer maskController;

    public MaskTemplateFilter(@NonNull FrameSource source, @Nullable MaskFrameConfig config, @Nullable AnimationApplier transform) {
        // The vertex shader applies the animation matrix before the projection, and the fragment
        // shader scales all four color channels by u_alpha, so alpha fades the whole texel.
        super("attribute vec4 position;\n" +
                        "uniform mat4 u_Matrix;\n" +
                        "uniform mat4 u_fix_matrix;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = u_fix_matrix * u_Matrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}"
                ,
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform mediump float u_alpha;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "  gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);" +
                        "}");
        this.transform = transform;
        this.config = config;
        this.frameSource = source;
        // Scratch ids for the nine textures deleted in one eviction.
        textureIds = new int[9];
        // Insertion order lets the eviction find the newest entry.
        textureCache = new LinkedHashMap<>(10);
        frameTextureCache = new FrameTextureCache(source);
        frameState = new AnimationApplier.AnimationState();
    }

    @Override
    public void onDraw(int previousTexId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, long timestamp) {
        if (timestamp > endTime) {
            return;
        }
        // vertexBuffer is set in onInit, so nothing draws before it.
        if (this.vertexBuffer == null) {
            return;
        }
        long progress = timestamp - startTime;
        if (progress < 0) {
            // Within one second before the start, the cache is warmed with the opening frames,
            // without looping.
            if (-progress < 1000) {
                frameTextureCache.preload(0, false);
            }
            return;
        }
        File targetFile = frameSource.getFileAt(progress, true);
        if (targetFile == null) {
            return;
        }
        GLES20.glUseProgram(programId);
        Integer textureId = textureCache.get(targetFile);
        // Entries of -1 are retried on each draw.
        if (textureId == null || textureId == -1) {
            textureId = frameTextureCache.loadTexture(targetFile, progress, true);
            textureCache.put(targetFile, textureId);
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glUniformMatrix4fv(fixMatrixLocation, 1, false, projectionMatrix, 0);
        if (config != null) {
            maskController.drawMask(timestamp, this.vertexBuffer, this.texCoordBuffer);
        }
        // Refilled after the mask pass, which is given the same buffers, so the frame quad uses
        // the pair's coordinates.
        coordsPair.getFlippedCoords().fillBuffer(this.vertexBuffer);
        coordsPair.getNormalCoords().fillBuffer(this.texCoordBuffer);
        // When the config ties the animation to the target, u_Matrix is not uploaded here and
        // keeps whatever value was last set on this program.
        if (config == null || !config.getAnimationWithTarget()) {
            Matrix.setIdentityM(frameState.getMatrix(), 0);
            // Starts from the uniform x/y scale computed in onOutputSizeChanged; the transform
            // then animates the matrix and alpha for this timestamp.
            Matrix.scaleM(frameState.getMatrix(), 0, scale, scale, 1);
            if (transform != null) {
                transform.applyAnimation(timestamp, frameState);
            }
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, frameState.getMatrix(), 0);
        }
        // Alpha comes from frameState even when the animation block is skipped, so it keeps its
        // last computed value.
        GLES20.glUniform1f(alphaLocation, frameState.getAlpha());
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 3);
        }
        // Four vertices form the quad in the strip order the coordinate classes store.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The map gains at most one entry per draw, so eviction runs when it reaches exactly ten.
        if (textureCache.size() < 10) {
            return;
        }
        // Delete the older textures and keep only the most recently added one.
        File preFile = null;
        Integer lastValue = null;
        int count = 0;
        // With entries A..J, A..I fill the nine ids and preFile/lastValue end on J, which is put
        // back after clearing.
        for (File f : textureCache.keySet()) {
            preFile = f;
            lastValue = textureCache.get(preFile);
            if (count < 9 && lastValue != null) {
                textureIds[count] = lastValue;
                count++;
            }
        }
        textureCache.clear();
        textureCache.put(preFile, lastValue);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        coordsPair = new TexCoordPair();
        // Direct buffers in native order, filled from the pair's initial coordinates.
        this.vertexBuffer = coordsPair.getFlippedCoords().toDirectBuffer();
        this.texCoordBuffer = coordsPair.getNormalCoords().toDirectBuffer();
        alphaLocation = GLES20.glGetUniformLocation(programId, "u_alpha");
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        fixMatrixLocation = GLES20.glGetUniformLocation(programId, "u_fix_matrix");
        // Gets the same attribute and uniform handles so it can draw the mask with this program.
        maskController = new MaskDrawer(positionAttrib, texCoordAttrib, inputTextureUniform, matrixLocation, config);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        float r = 1;
        float b = 1;
        // The longer output side spans -r..r or -b..b, so clip units are square on screen; scale
        // is source width over height for landscape output and height over width otherwise.
        if (width > height) {
            r = width / (float) height;
            scale = frameSource.getWidth() / (float) frameSource.getHeight();
        } else {
            b = height / (float) width;
            scale = frameSource.getHeight() / (float) frameSource.getWidth();
        }
        Matrix.setIdentityM(projectionMatrix, 0);
        // E.g. a 1000x1000 source at 2000x1000 gives r = 2, and the crop target 2000x1000 matches
        // the view, so the quad spans -1..1 and the projection halves x, drawing a centered
        // 1000x1000 square.
        Matrix.orthoM(projectionMatrix, 0, -r, r, -b, b, -1f, 1f);
        coordsPair.getFlippedCoords().setAspectCrop(width, height, (int) (frameSource.getWidth() * r), (int) (frameSource.getHeight() * b));
        if (vertexBuffer != null) {
            coordsPair.getFlippedCoords().fillBuffer(vertexBuffer);
        }
        maskController.setSize(width, height, true);
    }

    public boolean needsBlend() {
        return true;
    }

    public boolean isTimeBased() {
        return true;
    }
}
