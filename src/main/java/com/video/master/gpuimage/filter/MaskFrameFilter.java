/*
 * Draws a mask-frame texture as a blended quad whose vertices pass through a fit matrix and a
 * per-frame animation matrix, with an alpha taken from the animation state. onInitAll builds the
 * vertex and texture-coordinate buffers and a MaskDrawer that shares this program's attribute and
 * uniform locations. onOutputSizeChanged derives the scale and orthographic bounds from the mask
 * size and the output aspect, and draw uses both. When a config is given, drawMask is called first
 * with the same program and buffers, and the frame quad follows.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.video.master.function.template.editpage.contract.attach.MaskDrawer;
import com.video.master.function.template.editpage.output.AnimationApplier;
import com.video.master.function.template.editpage.output.AnimationApplier.AnimationState;
import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.function.template.coords.TexCoordPair;

import java.nio.FloatBuffer;

/**
 * Filter that draws the mask frame layer and applies its animation.
 */
public class MaskFrameFilter extends ImageFilter {

    /**
     * Scratch matrix: identity for the MaskDrawer step, then the orthographic fit sent as
     * u_fix_matrix.
     */
    private final float[] mvpMatrix = new float[16];
    @Nullable
    private final MaskFrameConfig maskConfig;
    @Nullable
    private final AnimationApplier maskOutput;
    /**
     * The frame quad's state: its matrix is reset and scaled on each draw, then animated, and its
     * alpha feeds u_alpha.
     */
    private final AnimationState matrixHolder;
    private TexCoordPair texCoordHolder;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;
    private int transformLocation;
    private int fixMatrixLocation;
    private int alphaLocation;
    private MaskDrawer shaderParams;
    private boolean visible = true;
    /**
     * -1 skips the texture binding in draw, so the quad samples whatever the sampler and texture
     * units already hold.
     */
    private int textureId = -1;
    /**
     * Scale and bounds are set only by onOutputSizeChanged with a config. With a config, draw
     * needs that call first, because Matrix.orthoM rejects equal left and right bounds.
     */
    float scaleX = 1f;
    float scaleY = 1f;
    float orthoLeft;
    float orthoRight;
    float orthoTop;
    float orthoBottom;

    public MaskFrameFilter(@Nullable MaskFrameConfig maskConfig, @Nullable AnimationApplier maskOutput) {
        // The vertex shader applies u_fix_matrix after u_Matrix, and the fragment shader scales
        // every channel by u_alpha.
        super("attribute vec4 position;\n" + "uniform mat4 u_Matrix;\n" + "uniform mat4 u_fix_matrix;\n" + "attribute vec4 inputTextureCoordinate;\n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n" + "{\n" + "    gl_Position = u_fix_matrix * u_Matrix * position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}", "precision mediump float;" + "varying highp vec2 textureCoordinate;\n" + "uniform mediump float u_alpha;\n" + " \n" + "uniform sampler2D inputImageTexture;\n" + " \n" + "void main()\n" + "{\n" + "     gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);\n" + "}");
        this.maskOutput = maskOutput;
        this.maskConfig = maskConfig;
        this.matrixHolder = new AnimationApplier.AnimationState();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public void draw(int oesTextureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer, long timeMs) {
        // vertexBuffer exists only after onInitAll, so a draw before init does nothing.
        if (vertexBuffer == null) {
            return;
        }
        GLES20.glUseProgram(glProgId);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);

        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(fixMatrixLocation, 1, false, mvpMatrix, 0);
        // The first uniforms use an identity fix matrix and the MaskDrawer's own alpha, for the
        // drawMask step.
        GLES20.glUniform1f(alphaLocation, this.shaderParams.matrixHolder.getAlpha());
        if (this.maskConfig != null) {
            this.shaderParams.drawMask(timeMs, vertexBuffer, texCoordBuffer);
        }
        // Both buffers are refilled from the coordinate pair after drawMask, which was handed the
        // same buffers, so the frame quad always starts from the pair's coordinates.
        texCoordHolder.getFlippedCoords().fillBuffer(vertexBuffer);
        texCoordHolder.getNormalCoords().fillBuffer(texCoordBuffer);

        // Without a config, both matrices stay identity and the quad spans clip space from -1 to
        // 1.
        Matrix.setIdentityM(matrixHolder.getMatrix(), 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        if (this.maskConfig != null) {
            Matrix.scaleM(matrixHolder.getMatrix(), 0, scaleX, scaleY, 1);
            Matrix.orthoM(mvpMatrix, 0, orthoLeft, orthoRight, orthoBottom, orthoTop, 1.0f, -1.0f);
            GLES20.glUniformMatrix4fv(fixMatrixLocation, 1, false, mvpMatrix, 0);
            if (this.maskOutput != null) {
                // The animation receives the state after scaling, so it starts from the scaled
                // matrix.
                maskOutput.applyAnimation(timeMs, matrixHolder);
            }
        }
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, matrixHolder.getMatrix(), 0);
        // u_alpha is set again from this quad's state, replacing the MaskDrawer's value.
        GLES20.glUniform1f(alphaLocation, matrixHolder.getAlpha());

        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The sampler is pointed at unit 3, where the texture was just bound.
            GLES20.glUniform1i(glUniformTexture, 3);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        // This unbinds TEXTURE_2D on the active unit, which is unit 3 when a texture was bound
        // above.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInitAll() {
        super.onInitAll();
        texCoordHolder = new TexCoordPair();
        // Texture coordinates span 0 to 1, and the vertex buffer comes from the flipped
        // coordinates.
        texCoordHolder.getNormalCoords().setBounds(0, 0, 1, 1);
        vertexBuffer = texCoordHolder.getFlippedCoords().toDirectBuffer();
        texCoordBuffer = texCoordHolder.getNormalCoords().toDirectBuffer();
        alphaLocation = GLES20.glGetUniformLocation(glProgId, "u_alpha");
        transformLocation = GLES20.glGetUniformLocation(glProgId, "u_Matrix");
        fixMatrixLocation = GLES20.glGetUniformLocation(glProgId, "u_fix_matrix");
        // The MaskDrawer gets the locations read just above, so it must be created after them.
        shaderParams = new MaskDrawer(glAttribPosition, glAttribTextureCoordinate, glUniformTexture, transformLocation, maskConfig);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(matrixHolder.getMatrix(), 0);
        if (this.maskConfig != null) {
            int maskWidth = this.maskConfig.getMaskWidth();
            int maskHeight = this.maskConfig.getMaskHeight();
            // The scale is relative to a 1080x1920 reference: a 540x960 mask gives 0.5 on each
            // axis.
            scaleX = maskWidth / 1080f;
            scaleY = maskHeight / 1920f;

            final float maskRatio = maskWidth / (maskHeight * 1.0f);
            final float viewRatio = width / (height * 1.0f);
            float fixAspectRatio = 0.02f;
            // For example, a 1080x1920 mask (ratio 0.5625) in a 1080x1080 view (ratio 1) narrows x
            // to ±0.5625. In a 720x1920 view (ratio 0.375), y becomes ±(0.375 / 0.5625 - 0.02) =
            // ±0.6467, so the 0.02 trims the vertical bounds slightly.
            if (viewRatio > maskRatio) {
                orthoLeft = -2f / 2 * maskRatio / viewRatio;
                orthoRight = -orthoLeft;
                orthoTop = 1;
                orthoBottom = -1;
            } else {
                orthoLeft = -1;
                orthoRight = 1;
                orthoBottom = -(2f / 2 / maskRatio * viewRatio - fixAspectRatio);
                orthoTop = -orthoBottom;
            }
        }
        if (vertexBuffer != null) {
            texCoordHolder.getFlippedCoords().fillBuffer(vertexBuffer);
        }
        // shaderParams is created in onInitAll, so a size change must come after init.
        shaderParams.setSize(width, height, true);
    }

    /**
     * This filter reports true for both flags the base filter asks about.
     */
    @Override
    public boolean usesMaskBlend() {
        return true;
    }

    @Override
    public boolean keepsMaskAspect() {
        return true;
    }
}
