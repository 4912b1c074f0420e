/*
 * Draws each layer through a shader that reveals the texture outward from its horizontal center,
 * with the layer's alpha fed in as the revealed width. Only fragments whose normalized screen
 * position lies inside drawRect get a color from main, with the x range in its x and y components
 * and the y range in z and w.
 */
package com.video.master.function.edit.keytheme.shorttheme.theme1;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;

public class RectFadeFilter extends AnimatedMatrixFilter {

    public RectFadeFilter() {
        // Worked case for alphaPosition 0.4: x from 0.3 to 0.7 is fully opaque, then opacity falls
        // linearly over a 0.15 band to 0 at 0.15 and 0.85. At 1.0 the whole width shows; at 0
        // fadeArea is 0, so the fade branch is skipped and only x = 0.5 stays visible.
        super(
            "attribute vec4 position;\n" +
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
            "precision mediump float; \n" +
                "varying highp vec2 textureCoordinate; \n" +
                "uniform mediump float u_alpha; \n" +
                "uniform sampler2D inputImageTexture; \n" +
                "uniform mediump vec4 drawRect; \n" +
                "uniform mediump float outputWidth; \n" +
                "uniform mediump float outputHeight; \n" +
                "uniform highp float alphaPosition; \n" +
                "float isInDrawRect() { \n" +
                "   if (gl_FragCoord.x / outputWidth > drawRect.x \n" +
                "   && gl_FragCoord.x / outputWidth < drawRect.y \n" +
                "   && gl_FragCoord.y / outputHeight > drawRect.z \n" +
                "   && gl_FragCoord.y / outputHeight < drawRect.w \n" +
                ") { \n" +
                "return 1.0; \n" +
                "} \n" +
                "return 0.0; \n" +
                "} \n" +
                " \n" +
                "void main() \n" +
                "{ \n" +
                "  if (isInDrawRect() == 1.0) {\n" +
                "    float xPosition = textureCoordinate.x;\n" +
                "    float expandAlpha = alphaPosition / 2.0;\n" +
                "    float y_alpha;\n" +
                "    float diff = abs(0.5 - xPosition);\n" +
                "    float fadeArea = alphaPosition < 0.15? alphaPosition : 0.15;\n" +
                "    if (diff <= expandAlpha){\n" +
                "        y_alpha = 1.0;\n" +
                "    }else if (diff <= expandAlpha + fadeArea && fadeArea > 0.0){\n" +
                "        y_alpha = 1.0 - (diff - expandAlpha) / fadeArea;\n" +
                "    }else {\n" +
                "        y_alpha = 0.0;\n" +
                "    }\n" +
                "    gl_FragColor = y_alpha * texture2D(inputImageTexture, textureCoordinate);\n" +
                "  } \n" +
                "}");
    }

    /**
     * Uniform location fetched in onInit; it must be set before bindItemParams runs.
     */
    private int alphaLocation3;

    @Override
    protected void bindItemParams(GpuLayer item, long currentPosition) {
        // The layer's alpha becomes alphaPosition, so animating alpha from 0 to 1 widens the
        // reveal from nothing to the full width.
        GLES20.glUniform1f(alphaLocation3, item.getAlpha());
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaLocation3 = GLES20.glGetUniformLocation(
            getProgram(), "alphaPosition");
    }

}
