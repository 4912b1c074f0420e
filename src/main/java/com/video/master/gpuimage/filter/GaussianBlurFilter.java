/*
 * Builds, at construction, a Gaussian blur shader pair whose taps lie along the step vector
 * (texelWidthOffset, texelHeightOffset), folding neighbouring taps into single bilinear fetches.
 * The vertex shader writes coordinates for up to seven pairs per side, and the fragment shader
 * adds the rest by stepping from the centre. The width and height scales are set independently
 * through chainable setters. onInit looks up the uniform locations, and onDraw fills them from the
 * scales and the output size.
 */
package com.video.master.gpuimage.filter;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

public class GaussianBlurFilter
        extends ImageFilter {
    /**
     * Both scales default to 0, which puts every fetch on the centre texel so the output equals
     * the input.
     */
    private float heightScale = 0.0f;

    private float widthScale = 0.0f;
    private int widthOffsetLocation;
    private int heightOffsetLocation;

    /**
     * Both shader sources are fixed here, so a different size or radius needs a new instance.
     */
    public GaussianBlurFilter(int size, double radius) {
        super(buildVertexShader(size, radius), buildFragmentShader(size, radius));
    }

    @SuppressLint("DefaultLocale")
    private static String buildFragmentShader(int size, double radius) {
        if (size < 1) {
            return "";
        }
        // The length is size + 2 so the pair loops can read readIndex + 2 up to size + 1. That
        // last slot is never written and stays 0.
        double[] kernels = new double[size + 2];
        double sum = 0;
        for (int i = 0; i < size + 1; i++) {
            // 1 / sqrt(2 * π * sigma^2) * e^(-x^2 / (2 * sigma^2))
            kernels[i] = 1 / Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * Math.exp(-1 * Math.pow(i, 2) / (2 * Math.pow(radius, 2)));
            if (i == 0) {
                sum += kernels[i];
            } else {
                sum += 2 * kernels[i];
            }
        }
        // For example, size 2 with sigma 1 gives raw weights 0.3989, 0.2420 and 0.0540. Their sum
        // is 0.3989 + 2 * (0.2420 + 0.0540) = 0.9909, so the normalized weights are about 0.4026,
        // 0.2442 and 0.0545.
        for (int i = 0; i < size + 1; i++) {
            kernels[i] = kernels[i] / sum;
        }
        //优化高斯模糊
        int textures = size / 2 + (size % 2);
        // textures rounds half of size up, so size 5 gives 3 pairs just as size 6 does.
        int textureCount = Math.min(textures, 7);

        StringBuilder builder = new StringBuilder();
        builder.append("uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n");

        builder.append(String.format(Locale.ENGLISH, "varying highp vec2 blurCoordinates[%d];\n", 2 * textureCount + 1));
        builder.append("void main(){\n");
        builder.append("lowp vec4 sum = vec4(0.0);\n");

        // Continuing the example, 0.4026 + 2 * (0.2442 + 0.0545) = 1, so a solid colour comes out
        // unchanged.
        builder.append(String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", kernels[0]));
        for (int i = 0; i < textureCount; i++) {
            int readIndex = i * 2;
            double r1 = kernels[readIndex + 1] + kernels[readIndex + 2]; //两个采样点的权重之和
            builder.append(String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n" +
                    "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", readIndex + 1, r1, readIndex + 2, r1));
        }

        // Pairs beyond the seventh use the same r1 and r2 arithmetic as the vertex builder, but
        // their coordinates are offsets from slot 0 computed here with a highp step vector.
        if (textures > textureCount) { //超出varying数量的采样点在片元着色器中计算坐标
            builder.append("highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            for (int i = textureCount; i < textures; i++) {
                final int readIndex = i * 2;
                final double r1 = kernels[readIndex + 1] + kernels[readIndex + 2]; //两个采样点的权重之和
                final double r2 = (kernels[readIndex + 1] * (readIndex + 1) + kernels[readIndex + 2] * (readIndex + 2)) / r1;
                builder.append(String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n" +
                        "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", r2, r1, r2, r1));
            }
        }
        builder.append("gl_FragColor = sum;\n");
        builder.append("}\n");
        return builder.toString();
    }

    @SuppressLint("DefaultLocale")
    private static String buildVertexShader(int size, double radius) {
        if (size < 1) {
            return "";
        }
        double[] kernels = new double[size + 2];
        double sum = 0;
        for (int i = 0; i < size + 1; i++) {
            // 1 / sqrt(2 * π * sigma^2) * e^(-x^2 / (2 * sigma^2))
            kernels[i] = 1 / Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * Math.exp(-1 * Math.pow(i, 2) / (2 * Math.pow(radius, 2)));
            if (i == 0) {
                sum += kernels[i];
            } else {
                sum += 2 * kernels[i];
            }
        }
        for (int i = 0; i < size + 1; i++) {
            kernels[i] = kernels[i] / sum;
        }

        //优化高斯模糊
        int textures = size / 2 + (size % 2);
        int textureCount = Math.min(textures, 7);

        double[] offsets = new double[textureCount];
        for (int i = 0; i < textureCount; i++) {
            int readIndex = i * 2;
            // In the size 2 example, the single pair sits at (0.2442 * 1 + 0.0545 * 2) / 0.2987,
            // about 1.18 steps from the centre.
            offsets[i] = (kernels[readIndex + 1] * (readIndex + 1) + kernels[readIndex + 2] * (readIndex + 2))
                    / (kernels[readIndex + 1] + kernels[readIndex + 2]); //得到采样点应该取的距离(因为线性采样原理)
        }


        StringBuilder builder = new StringBuilder();
        // Locale.ENGLISH forces a dot in the %f output, which writes each offset with six
        // decimals.
        builder.append(String.format(Locale.ENGLISH, "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main(){\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", 2 * textureCount + 1));
        builder.append("blurCoordinates[0] = inputTextureCoordinate.xy;\n");

        // Pair i writes its + offset to slot 2i+1 and its - offset to slot 2i+2, the order the
        // fragment shader reads them in.
        for (int i = 0; i < textureCount; i++) {
            builder.append(String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n",
                            i * 2 + 1, offsets[i])
                    + String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n",
                    i * 2 + 2, offsets[i]));
        }
        builder.append("}\n");
        return builder.toString();
    }


    /**
     * 根据半径创建Filter
     */
    public static GaussianBlurFilter createForRadius(int radius) {
        int size = 0;
        if (radius >= 1) {
            // Radius 1 gives floor(3.04) = 3, raised to 4 so there are two pairs per side.
            size = (int) Math.floor(Math.sqrt(-2 * Math.pow(radius, 2) * Math.log(Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * 0.00390625)));
            size += size % 2;  //保证为偶数,便于优化高斯模糊
        }

        return new GaussianBlurFilter(size, radius);
    }

    /**
     * Returns this so calls chain, for example setWidthScale(1f).setHeightScale(0f) for taps only
     * along x. The new value reaches the shader at the next onDraw.
     */
    public GaussianBlurFilter setHeightScale(float heightScale) {
        this.heightScale = heightScale;
        return this;
    }

    public GaussianBlurFilter setWidthScale(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                       FloatBuffer textureBuffer) {
        setFloat(widthOffsetLocation, widthScale / outputWidth);
        setFloat(heightOffsetLocation, heightScale / outputHeight);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        // super.onInit runs first so that programId refers to the linked program before the
        // lookups.
        super.onInit();
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

}
