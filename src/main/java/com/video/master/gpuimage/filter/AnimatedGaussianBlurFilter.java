/*
 * Builds a GLSL vertex and fragment shader pair for a Gaussian blur at construction, then draws it
 * as an animated filter. Both builders compute the same normalized kernel from the tap count and
 * sigma. Each builder merges every two neighbouring taps into one bilinear fetch at a weighted
 * distance. The vertex shader precomputes up to seven such pairs per side into varyings, and the
 * fragment shader works out any further pairs itself. onInit must run before onDraw so that the
 * two texel-step uniform locations are known. Every time update is also passed on to the
 * registered FrameListener.
 */
package com.video.master.gpuimage.filter;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.FrameListener;

import java.nio.FloatBuffer;
import java.util.Locale;

public class AnimatedGaussianBlurFilter
        extends ImageFilter {
    /**
     * setScale sets both multipliers together. At the default of 0 every sample lands on the
     * centre texel, and because the weights add to 1 the image is drawn unblurred.
     */
    private float heightScale = 0.0f;

    private float widthScale = 0.0f;
    private int widthOffsetLocation;
    private int heightOffsetLocation;

    private FrameListener frameListener;

    /**
     * size is the number of taps on each side of the centre, and radius is the Gaussian sigma. A
     * size below 1 makes both builders return empty sources.
     */
    public AnimatedGaussianBlurFilter(int size, double radius) {
        super(buildVertexShader(size, radius), buildFragmentShader(size, radius));
    }

    @SuppressLint("DefaultLocale")
    private static String buildFragmentShader(int size, double radius) {
        if (size < 1) {
            return "";
        }
        // The array has one spare slot past index size, and it stays 0. With an odd size, the last
        // pair reads kernels[size + 1] as zero weight, so that pair's offset reduces to size.
        double[] kernels = new double[size + 2];
        double sum = 0;
        for (int i = 0; i < size + 1; i++) {
            // 1 / sqrt(2 * π * sigma^2) * e^(-x^2 / (2 * sigma^2))
            kernels[i] = 1 / Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * Math.exp(-1 * Math.pow(i, 2) / (2 * Math.pow(radius, 2)));
            // The centre tap is counted once and every other tap twice, once per side. After the
            // division below, the whole kernel from -size to size adds up to 1.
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
        // textures is the number of merged pairs per side: size 6 gives 3 and size 16 gives 8.
        // Only the first 7 get varyings, which keeps blurCoordinates at 2 * 7 + 1 = 15 entries.
        int textureCount = Math.min(textures, 7);

        StringBuilder builder = new StringBuilder();
        builder.append("uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n");

        // Locale.ENGLISH keeps a dot as the decimal mark in every %f, so the GLSL parses in any
        // device locale. This array length must match the vertex shader's, which computes it the
        // same way.
        builder.append(String.format(Locale.ENGLISH, "varying highp vec2 blurCoordinates[%d];\n", 2 * textureCount + 1));
        builder.append("void main(){\n");
        builder.append("lowp vec4 sum = vec4(0.0);\n");

        builder.append(String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", kernels[0]));
        for (int i = 0; i < textureCount; i++) {
            int readIndex = i * 2;
            double r1 = kernels[readIndex + 1] + kernels[readIndex + 2]; //两个采样点的权重之和
            // Odd indices hold the + offset and even indices the - offset of pair i, in the same
            // order the vertex shader writes them. Both fetches of a pair carry the same weight
            // r1.
            builder.append(String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n" +
                    "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", readIndex + 1, r1, readIndex + 2, r1));
        }

        // For example, createForRadius(7) gives size 16, so pairs 0 to 6 use varyings and pair 7
        // is emitted here, sampled at blurCoordinates[0] plus and minus singleStepOffset * r2.
        if (textures > textureCount) { //超出varying数量的采样点在片元着色器中计算坐标
            builder.append("highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            for (int i = textureCount; i < textures; i++) {
                final int readIndex = i * 2;
                final double r1 = kernels[readIndex + 1] + kernels[readIndex + 2]; //两个采样点的权重之和
                // r2 is the weight-averaged distance of the two taps, the point where a bilinear
                // fetch blends them in proportion to their weights.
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

        // With normalized weights w1 and w2 at distances 1 and 2, the offset is (w1 + 2*w2) / (w1
        // + w2). It falls between 1 and 2, closer to the heavier tap.
        double[] offsets = new double[textureCount];
        for (int i = 0; i < textureCount; i++) {
            int readIndex = i * 2;
            offsets[i] = (kernels[readIndex + 1] * (readIndex + 1) + kernels[readIndex + 2] * (readIndex + 2))
                    / (kernels[readIndex + 1] + kernels[readIndex + 2]); //得到采样点应该取的距离(因为线性采样原理)
        }


        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.ENGLISH, "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main(){\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", 2 * textureCount + 1));
        // Slot 0 holds the unshifted centre coordinate. The fragment shader weights it by
        // kernels[0] and also steps from it for any pairs beyond the seventh.
        builder.append("blurCoordinates[0] = inputTextureCoordinate.xy;\n");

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
    public static AnimatedGaussianBlurFilter createForRadius(int radius) {
        int size = 0;
        if (radius >= 1) {
            // size is the largest whole distance at which the unnormalized Gaussian weight is
            // still at least 0.00390625. Radius 2 gives floor(5.61) = 5, raised to 6, so there are
            // three pairs per side. A radius below 1 leaves size 0, and so does any radius large
            // enough that the log argument reaches 1, because the NaN square root casts to 0.
            size = (int) Math.floor(Math.sqrt(-2 * Math.pow(radius, 2) * Math.log(Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * 0.00390625)));
            size += size % 2; //保证为偶数,便于优化高斯模糊
        }
        return new AnimatedGaussianBlurFilter(size, radius);
    }

    @Override
    protected void onTimeUpdate(long timestamp) {
        super.onTimeUpdate(timestamp);
        // Reading the field once means the null check and the call use the same listener, even if
        // setFrameListener runs in between.
        FrameListener frameListener = this.frameListener;
        if (frameListener != null) {
            frameListener.onFrame(timestamp);
        }
    }

    /**
     * Both axes get the same step, so every tap moves along x and y at once.
     */
    public void setScale(float scale) {
        this.heightScale = scale;
        this.widthScale = scale;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                       FloatBuffer textureBuffer) {
        // Dividing the scale by the output size turns it into a step in texture coordinates; scale
        // 1 at width 720 gives 1/720. Both values are set before super.onDraw so that this draw
        // uses them.
        setFloat(widthOffsetLocation, widthScale / outputWidth);
        setFloat(heightOffsetLocation, heightScale / outputHeight);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        widthOffsetLocation = GLES20.glGetUniformLocation(programId, "texelWidthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(programId, "texelHeightOffset");
    }

}
