/*
 * Draws a toon look in one fragment shader pass over the neighbour coordinates that
 * NeighbourFilter supplies. The red channel of the eight neighbours feeds a Sobel gradient. Pixels
 * whose gradient length reaches the threshold turn black, and the others get their colour
 * posterized to the set number of levels. Param then mixes this result with the untouched input.
 * onInit fetches the uniform locations once the program exists, onInitialized pushes the stored
 * values, and each setter sends its value to the shader.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Toon look: black outlines where the Sobel edge strength passes the threshold, and the colours
 * reduced to a number of levels (the amount); the parameter mixes the result with the input.
 */
public class AlphaFilter extends NeighbourFilter implements ParamFilter {
    /**
     * Posterizing rounds each channel to the nearest level: with 10 levels, a channel of 0.43
     * becomes floor(4.3 + 0.5) / 10 = 0.4. The outline test is 1 - step(threshold, mag), so with
     * threshold 0.2 a gradient length of 0.25 gives 0 and the pixel goes black, while 0.15 gives 1
     * and the pixel keeps its posterized colour.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float threshold;\n" +
            "uniform highp float quantizationLevels;\n" +
            "uniform highp float param;\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float bottomLeftIntensity = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;\n" +
            "    float topRightIntensity = texture2D(inputImageTexture, topRightTextureCoordinate).r;\n" +
            "    float topLeftIntensity = texture2D(inputImageTexture, topLeftTextureCoordinate).r;\n" +
            "    float bottomRightIntensity = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;\n" +
            "    float leftIntensity = texture2D(inputImageTexture, leftTextureCoordinate).r;\n" +
            "    float rightIntensity = texture2D(inputImageTexture, rightTextureCoordinate).r;\n" +
            "    float bottomIntensity = texture2D(inputImageTexture, bottomTextureCoordinate).r;\n" +
            "    float topIntensity = texture2D(inputImageTexture, topTextureCoordinate).r;\n" +
            "    float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "    float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "    float mag = length(vec2(h, v));\n" +
            "    vec3 posterizedImageColor = floor((textureColor.rgb * quantizationLevels) + 0.5) / quantizationLevels;\n" +
            "    float thresholdTest = 1.0 - step(threshold, mag);\n" +
            "    vec4 toon = vec4(posterizedImageColor * thresholdTest, textureColor.a);\n" +
            "    gl_FragColor = mix(textureColor, toon, param);\n" +
            "}";

    private int thresholdLocation;
    private int quantizationLocation;
    private int paramLocation;
    /**
     * These are kept so that onInitialized can send them again once the program is built. The
     * shader divides by quantizationLevels, so it must stay above zero.
     */
    private float threshold = 0.2f;
    private float quantizationLevels = 10f;

    public AlphaFilter() {
        super(FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations are read from glProgId, so they come after the super.onInit() call here.
        thresholdLocation = GLES20.glGetUniformLocation(glProgId, "threshold");
        quantizationLocation = GLES20.glGetUniformLocation(glProgId, "quantizationLevels");
        paramLocation = GLES20.glGetUniformLocation(glProgId, "param");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setThreshold(threshold);
        setAmount(quantizationLevels);
        // Param is not stored in a field, so each initialization starts at 1, the full toon
        // effect, whatever value was set before.
        setParam(1f);
    }

    /** The number of colour levels. */
    public void setAmount(float quantizationLevels) {
        this.quantizationLevels = quantizationLevels;
        setFloat(quantizationLocation, quantizationLevels);
    }

    /** The edge strength from which a pixel is outlined. */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
        setFloat(thresholdLocation, threshold);
    }

    @Override
    public void setParam(float param) {
        setFloat(paramLocation, param);
    }
}
