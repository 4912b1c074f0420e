/*
 * Draws images from a FrameSource over the output as a blended quad, choosing the file for each
 * frame time relative to startTime and uploading it through FrameTextureCache. Texture ids are
 * cached per file and trimmed to the newest once ten accumulate. onOutputSizeChanged builds an
 * orthographic projection and aspect scale; each frame applies that scale plus an optional
 * AnimationApplier transform and alpha, and, with a config, lets MaskDrawer draw first. onInit
 * must run before onOutputSizeChanged and before onDraw can draw anything.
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

@Deprecated
public class MaskFrameFilter extends ImageFilter {

    private final FrameSource source;
    /**
     * Texture id per frame file, kept in insertion order so eviction in onDraw can keep the newest
     * entry.
     */
    private final LinkedHashMap<File, Integer> textureCache;
    /**
     * Scratch ids handed to glDeleteTextures on eviction; its length caps how many are collected.
     */
    private final int[] textureIds;
    private final FrameTextureCache textureLoader;
    @Nullable
    private final AnimationApplier transform;
    private final AnimationApplier.AnimationState transformState;
    @Nullable
    private final MaskFrameConfig config;
    private final float[] projectionMatrix = new float[16];
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    private int alphaLocation;
    private int matrixLocation;
    private int fixMatrixLocation;
    private TexCoordPair buffers;

    private long startTime;
    /**
     * Until setEndTime is called the end is Integer.MAX_VALUE, so no frame time counts as past it.
     */
    private long endTime = Integer.MAX_VALUE;
    /**
     * Source aspect ratio from onOutputSizeChanged, applied to u_Matrix each frame unless the
     * config animates with its target.
     */
    private float scale = 1.0f;
    private MaskDrawer animator;

    public MaskFrameFilter(@NonNull FrameSource source) {
        this(source, null, null);
    }

    public MaskFrameFilter(@NonNull FrameSource source,
                           @Nullable MaskFrameConfig config,
                           @Nullable AnimationApplier transformFilter) {
        super(
                "attribute vec4 position;\n" +
                        "uniform mat4 u_Matrix;\n" +
                        "uniform mat4 u_fix_matrix;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = u_fix_matrix * u_Matrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform mediump float u_alpha;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "  gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);" +
                        "}"
        );
        transform = transformFilter;
        this.config = config;
        this.source = source;

        textureIds = new int[9];
        textureCache = new LinkedHashMap<>(10);
        textureLoader = new FrameTextureCache(source);
        transformState = new AnimationApplier.AnimationState();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isOverlay() {
        return true;
    }

    public boolean isTimeDependent() {
        return true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureCoordinateBuffer, long frameTimeUs) {
        // positionBuffer is null until onInit, so drawing before initialization does nothing.
        if (frameTimeUs > endTime || positionBuffer == null) {
            return;
        }
        long relativeTimeUs = frameTimeUs - startTime;
        // Before startTime nothing is drawn, but within 1000 of the start the loader preloads
        // index 0: with startTime 5000, a frame at 4200 (relative -800) preloads and one at 3000
        // (-2000) does not.
        if (relativeTimeUs < 0) {
            if (-relativeTimeUs < 1000L) {
                textureLoader.preload(0, false);
            }
            return;
        }
        // keepLatest is true, so past the last frame the final image stays on screen.
        File currentFile = source.getFileAt(relativeTimeUs, true);
        if (currentFile == null) {
            return;
        }
        GLES20.glUseProgram(programId);
        // 缓存一定的图片
        Integer sourceRawTextureID;
        sourceRawTextureID = textureCache.get(currentFile);
        // An entry of -1 counts as not loaded, so the file is loaded again and the new result
        // replaces it.
        if (sourceRawTextureID == null || sourceRawTextureID == -1) {
            sourceRawTextureID = textureLoader.loadTexture(currentFile, relativeTimeUs, true);
            textureCache.put(currentFile, sourceRawTextureID);
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glUniformMatrix4fv(fixMatrixLocation, 1, false, projectionMatrix, 0);

        if (config != null) {
            animator.drawMask(frameTimeUs, positionBuffer, texCoordBuffer);
        }

        // Refilled after drawMask, so the main quad starts from the TexCoordPair coordinates
        // whatever drawMask did with the shared buffers.
        buffers.getFlippedCoords().fillBuffer(positionBuffer);
        buffers.getNormalCoords().fillBuffer(texCoordBuffer);
        // When the config animates with its target, u_Matrix keeps the value last written to it in
        // this program; only alpha from transformState is set.
        if (config != null && config.getAnimationWithTarget()) {
        } else {
            // Otherwise u_Matrix starts as a uniform scale by the source aspect, which the
            // optional transform then animates along with alpha.
            Matrix.setIdentityM(transformState.getMatrix(), 0);
            Matrix.scaleM(transformState.getMatrix(), 0, scale, scale, 1);

            if (transform != null) {
                transform.applyAnimation(frameTimeUs, transformState);
            }
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, transformState.getMatrix(), 0);
        }
        GLES20.glUniform1f(alphaLocation, transformState.getAlpha());

        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        if (sourceRawTextureID != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceRawTextureID);
            GLES20.glUniform1i(inputTextureUniform, 3);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // 缓存过多时删除前面的纹理，只保留最后一个
        if (textureCache.size() >= 10) {
            // Insertion order decides eviction: the first nine ids are collected, and the loop
            // ends with lastFile and lastTextureId on the newest entry, which stays cached.
            int index = 0;
            File lastFile = null;
            Integer lastTextureId = null;
            for (File f : textureCache.keySet()) {
                lastFile = f;
                lastTextureId = textureCache.get(f);
                if (index < textureIds.length && lastTextureId != null) {
                    textureIds[index] = lastTextureId;
                    index++;
                }
            }
            // The cache shrinks to its newest entry, so nine more distinct files bring it back to
            // ten and trigger the next eviction.
            textureCache.clear();
            textureCache.put(lastFile, lastTextureId);
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        buffers = new TexCoordPair();

        positionBuffer = buffers.getFlippedCoords().toDirectBuffer();
        texCoordBuffer = buffers.getNormalCoords().toDirectBuffer();
        alphaLocation = GLES20.glGetUniformLocation(programId, "u_alpha");
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
        fixMatrixLocation = GLES20.glGetUniformLocation(programId, "u_fix_matrix");

        animator = new MaskDrawer(positionAttrib, texCoordAttrib, inputTextureUniform, matrixLocation, config);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        float x, y;
        if (width > height) {
            scale = source.getWidth() / (float) source.getHeight();
            x = (float) width / height;
            y = 1f;
        } else {
            x = 1f;
            y = (float) height / width;
            scale = source.getHeight() / (float) source.getWidth();
        }
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.orthoM(projectionMatrix, 0, -x, x, -y, y, -1f, 1f);
        buffers.getFlippedCoords().setAspectCrop(width, height, (int) (source.getWidth() * x), (int) (source.getHeight() * y));
        if (positionBuffer != null) {
            buffers.getFlippedCoords().fillBuffer(positionBuffer);
        }
        animator.setSize(width, height, true);
    }
}
