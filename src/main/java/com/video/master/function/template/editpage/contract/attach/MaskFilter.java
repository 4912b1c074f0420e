/*
 * Renders the input image through a mask texture. The fragment shader multiplies the input colour
 * by the mask's alpha, or by one minus it when reverse alpha is on, scales it by u_alpha and
 * writes it only inside a rectangle of the output. The vertex position passes through two
 * matrices, and the animated one is supplied each frame by a MaskAnimationHelper. The helper
 * exists only when a config was given; without one the filter draws through its superclass
 * unchanged.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;

import java.nio.FloatBuffer;

/**
 * Desc: 蒙版动画绘制者
 */
public class MaskFilter extends AnimatedMatrixFilter {
    @Nullable
    private final MaskFrameConfig config;
    private int maskTextureLocation;
    private int reversedAlphaLocation;
    /**
     * Created in onInit only when config is non-null, so config is non-null whenever this is set.
     */
    private MaskAnimationHelper maskHelper;

    public MaskFilter(@Nullable MaskFrameConfig config) {
        // drawRect packs x min, x max, y min and y max as fractions of the output size; main
        // writes no colour for fragments on or outside its edges.
        super("attribute vec4 position;\n" +
                        "uniform mat4 u_Matrix;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 u_Animation_Matrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform mediump float u_alpha;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D maskImageTexture;\n" +
                        "uniform mediump vec4 drawRect;\n" +
                        "uniform mediump float outputWidth;\n" +
                        "uniform mediump float outputHeight;\n" +
                        "uniform int reversedAlpha;\n" +
                        "float isInDrawRect() {" +
                        "   if (gl_FragCoord.x / outputWidth > drawRect.x" +
                        "   && gl_FragCoord.x / outputWidth < drawRect.y" +
                        "   && gl_FragCoord.y / outputHeight > drawRect.z" +
                        "   && gl_FragCoord.y / outputHeight < drawRect.w) {" +
                        "return 1.0;" +
                        "}" +
                        "return 0.0;" +
                        "}\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "  if (isInDrawRect() == 1.0) {\n" +
                        "     vec4 maskColor = texture2D(maskImageTexture, textureCoordinate);\n" +
                        "     if (reversedAlpha == 1) {" +
                        "         gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate) * (1.0 - maskColor.a);" +
                        "     }else {" +
                        "         gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate) * maskColor.a;" +
                        "     }" +
                        "  }\n" +
                        "}");
        this.config = config;
    }

    @Override
    protected void onDrawFrame(long relativeTime, FloatBuffer vertexBuf, FloatBuffer textureBuf) {
        if (maskHelper == null) {
            super.onDrawFrame(relativeTime, vertexBuf, textureBuf);
        } else {
            // Selects the shader branch: 1 multiplies by one minus the mask alpha, 0 by the mask
            // alpha.
            if (config.getReverseAlpha()) {
                GLES20.glUniform1i(reversedAlphaLocation, 1);
            } else {
                GLES20.glUniform1i(reversedAlphaLocation, 0);
            }
            // Mask time starts at the config's limit start: relativeTime 1500 with a limit start
            // of 1000 gives 500.
            final long actualRelativeTime = relativeTime - config.getLimitStartTime();
            // Runs before the superclass draw so the animation matrix and the mask texture on unit
            // 2 are in place when the quad is drawn.
            maskHelper.draw(actualRelativeTime);
            // 设置新的blend_func
            if (config.getFrameAnimation() != null) {
                // Premultiplied-alpha blending, set only when the mask has a frame animation;
                // otherwise the current blend function stays.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            super.onDrawFrame(relativeTime, vertexBuf, textureBuf);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniform lookups need the program linked by super.onInit, so that call comes first.
        maskTextureLocation = GLES20.glGetUniformLocation(programId, "maskImageTexture");
        reversedAlphaLocation = GLES20.glGetUniformLocation(programId, "reversedAlpha");
        if (config != null)
            maskHelper = new MaskAnimationHelper(animationMatrixLocation, maskTextureLocation, config);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Rebuilds the mask animation for the new output size.
        if (maskHelper != null) maskHelper.setSize(width, height);
    }
}
