/*
 * Sharpens or softens with a Laplacian-style kernel: each pixel is scaled up and its four direct
 * neighbours are subtracted. The vertex shader computes the neighbour coordinates and both
 * multipliers per vertex from the sharpness and per-pixel step uniforms, and the fragment shader
 * only samples and combines. Sharpness is stored and sent through applyValue; the steps are sent
 * on each positive size change.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Sharpens (positive values) or softens (negative values, -4..4) by weighing each pixel against
 * its four neighbours.
 */
public class SharpenFilter extends BaseFilter {
    /**
     * centerMultiplier minus the four edge weights equals 1, so a flat area stays the same for any
     * sharpness; only differences from the neighbours are amplified.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "uniform float sharpness;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    centerMultiplier = 1.0 + 4.0 * sharpness;\n" +
            "    edgeMultiplier = sharpness;\n" +
            "}";
    /**
     * At sharpness 1 a centre of 0.6 with all neighbours at 0.5 gives 0.6 * 5 - 4 * 0.5 = 1.0; at
     * -0.25 the centre weight is 0 and the output is the plain average of the four neighbours.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 leftTextureCoordinate;\n" +
            "varying highp vec2 rightTextureCoordinate;\n" +
            "varying highp vec2 topTextureCoordinate;\n" +
            "varying highp vec2 bottomTextureCoordinate;\n" +
            "varying highp float centerMultiplier;\n" +
            "varying highp float edgeMultiplier;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "    mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n" +
            "    mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n" +
            "    mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n" +
            "    mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n" +
            "    gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier"
            + " + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier"
            + " + bottomTextureColor * edgeMultiplier)), texture2D(inputImageTexture, bottomTextureCoordinate).w);\n" +
            "}";

    private int sharpnessLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    private float sharpness;

    public SharpenFilter() {
        // Sharpness 0 makes the centre weight 1 and the edge weight 0, so the default filter
        // leaves the picture unchanged.
        this(0.0f);
    }

    public SharpenFilter(float sharpness) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the sharpness given to the constructor into the uniform found in onInit.
        applyValue(sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One pixel in texture coordinates is 1 / size, e.g. about 0.00139 for a width of 720; a
        // zero size is skipped so no infinite step is sent.
        if (width > 0 && height > 0) {
            setFloat(imageWidthFactorLocation, 1.0f / width);
            setFloat(imageHeightFactorLocation, 1.0f / height);
        }
    }

    @Override
    public void applyValue(float value) {
        sharpness = value;
        // Only the sharpness uniform changes here; the per-pixel steps come from
        // onOutputSizeChanged.
        setFloat(sharpnessLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Sharpen;
    }
}
