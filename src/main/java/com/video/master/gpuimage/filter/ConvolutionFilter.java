/*
 * Filters each pixel by weighting it and its eight neighbours with a nine-value kernel. The vertex
 * shader works out the nine sample coordinates one pixel apart, and the fragment shader sums the
 * weighted colours. onOutputSizeChanged sets how far one pixel is in texture units. The kernel
 * given at construction is held and uploaded once the program is initialized.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Applies a 3x3 convolution kernel (row by row) to each pixel.
 */
public class ConvolutionFilter extends ImageFilter {
    /** Samples the 3x3 neighbourhood (texelWidth and texelHeight apart) into varyings. */
    static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    vec2 widthStep = vec2(texelWidth, 0.0);\n" +
            "    vec2 heightStep = vec2(0.0, texelHeight);\n" +
            "    vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n" +
            "    vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    topLeftTextureCoordinate = inputTextureCoordinate.xy - widthHeightStep;\n" +
            "    topRightTextureCoordinate = inputTextureCoordinate.xy + widthNegativeHeightStep;\n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n" +
            "    bottomLeftTextureCoordinate = inputTextureCoordinate.xy - widthNegativeHeightStep;\n" +
            "    bottomRightTextureCoordinate = inputTextureCoordinate.xy + widthHeightStep;\n" +
            "}";
    /**
     * The first index of convolutionMatrix picks the row of neighbours and the second the column:
     * [0] weights top-left, top and top-right, [1] the centre row, and [2] the bottom row. "Top"
     * here is the sample at a smaller texture y. Only the RGB channels are filtered; alpha comes
     * from the centre pixel unchanged.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump mat3 convolutionMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "void main() {\n" +
            "    mediump vec4 bottomColor = texture2D(inputImageTexture, bottomTextureCoordinate);\n" +
            "    mediump vec4 bottomLeftColor = texture2D(inputImageTexture, bottomLeftTextureCoordinate);\n" +
            "    mediump vec4 bottomRightColor = texture2D(inputImageTexture, bottomRightTextureCoordinate);\n" +
            "    mediump vec4 centerColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 leftColor = texture2D(inputImageTexture, leftTextureCoordinate);\n" +
            "    mediump vec4 rightColor = texture2D(inputImageTexture, rightTextureCoordinate);\n" +
            "    mediump vec4 topColor = texture2D(inputImageTexture, topTextureCoordinate);\n" +
            "    mediump vec4 topRightColor = texture2D(inputImageTexture, topRightTextureCoordinate);\n" +
            "    mediump vec4 topLeftColor = texture2D(inputImageTexture, topLeftTextureCoordinate);\n" +
            "    mediump vec4 resultColor = topLeftColor * convolutionMatrix[0][0] + topColor * convolutionMatrix[0][1] + topRightColor * convolutionMatrix[0][2];\n" +
            "    resultColor += leftColor * convolutionMatrix[1][0] + centerColor * convolutionMatrix[1][1] + rightColor * convolutionMatrix[1][2];\n" +
            "    resultColor += bottomLeftColor * convolutionMatrix[2][0] + bottomColor * convolutionMatrix[2][1] + bottomRightColor * convolutionMatrix[2][2];\n" +
            "    gl_FragColor = vec4(resultColor.rgb, centerColor.a);\n" +
            "}";

    /**
     * The default kernel is the identity: only the centre weight is 1, so the picture passes
     * through unchanged. A kernel needs nine weights to fill the 3x3 matrix.
     */
    private float[] kernel = {0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};
    private int kernelLocation;
    private int texelWidthLocation;
    private int texelHeightLocation;

    public ConvolutionFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public ConvolutionFilter(float[] kernel) {
        this();
        // Only held here, because the uniform location is not known yet; onInitialized uploads it.
        this.kernel = kernel;
    }

    @Override
    public void onInit() {
        super.onInit();
        // All three locations come from the built program. The texel uniforms are set in
        // onOutputSizeChanged and the matrix in setConvolutionKernel.
        kernelLocation = GLES20.glGetUniformLocation(glProgId, "convolutionMatrix");
        texelWidthLocation = GLES20.glGetUniformLocation(glProgId, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(glProgId, "texelHeight");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads the held kernel, whether it is the default or one given to the constructor, as
        // soon as the location is valid.
        setConvolutionKernel(kernel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A zero or negative size is skipped so the step never becomes infinite.
        if (width > 0 && height > 0) {
            // One pixel in texture units. For example, an output 720 wide gives a step of 1/720 ≈
            // 0.00139, so the left and right samples are exactly one pixel away.
            setFloat(texelWidthLocation, 1.0f / width);
            setFloat(texelHeightLocation, 1.0f / height);
        }
    }

    public void setConvolutionKernel(float[] kernel) {
        // The kernel is stored as well as uploaded, so a later onInitialized sends this one again.
        this.kernel = kernel;
        setUniformMatrix3f(kernelLocation, kernel);
    }
}
