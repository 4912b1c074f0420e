/*
 * Blurs each pixel by averaging it with eight neighbours in a single pass. The spread, called
 * progress, becomes a texture-space step by dividing it by the output size, so it is resent
 * whenever the size changes; until a positive size is known it is only stored.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * A 9-tap blur (the first pass of a smooth toon): the progress is the blur size, in output
 * pixels between taps.
 */
public class ProgressFilter extends ImageFilter {
    /**
     * The centre weighs 0.2 and each of the eight taps (left, right, up, down and both diagonals)
     * 0.1, summing to 1 so flat areas keep their brightness.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 texelStep;\n" +
            "void main() {\n" +
            "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * vec2(1.0, 0.0)) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * vec2(1.0, 0.0)) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * vec2(0.0, 1.0)) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * vec2(0.0, 1.0)) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + texelStep * vec2(1.0, -1.0)) * 0.1;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - texelStep * vec2(1.0, -1.0)) * 0.1;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    private int texelStepLocation;
    private float progress = 0.5f;

    public ProgressFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelStepLocation = GLES20.glGetUniformLocation(glProgId, "texelStep");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Re-sends the stored progress because the step depends on the new size.
        setProgress(progress);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (outputWidth > 0 && outputHeight > 0) {
            // With progress 0.5 and an output 1000 pixels wide the horizontal step is 0.0005, half
            // a pixel in texture coordinates.
            setFloatVec2(texelStepLocation, new float[]{progress / outputWidth, progress / outputHeight});
        }
    }
}
