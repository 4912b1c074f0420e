/*
 * Draws a pencil-like edge image: the shader takes the luminance of the eight pixels around each
 * one, applies the two Sobel kernels and writes one minus the gradient length as grey, with alpha
 * forced to 1. The pixel size in texture coordinates is sent on each positive output size.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Pencil sketch: dark lines where the brightness changes (Sobel edges), on white.
 */
public class SketchFilter extends ImageFilter {
    /**
     * h compares the row below with the row above and v the right column with the left, weighted
     * 1, 2, 1; a flat area gives 0 for both, so white, while a hard step from 0 to 1 gives 4, so 1
     * - 4 = -3, black.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelSize;\n" +
            "float lum(vec2 offset) {\n" +
            "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "void main() {\n" +
            "    float tl = lum(vec2(-1.0, -1.0));\n" +
            "    float t = lum(vec2(0.0, -1.0));\n" +
            "    float tr = lum(vec2(1.0, -1.0));\n" +
            "    float l = lum(vec2(-1.0, 0.0));\n" +
            "    float r = lum(vec2(1.0, 0.0));\n" +
            "    float bl = lum(vec2(-1.0, 1.0));\n" +
            "    float b = lum(vec2(0.0, 1.0));\n" +
            "    float br = lum(vec2(1.0, 1.0));\n" +
            "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "    float mag = 1.0 - length(vec2(h, v));\n" +
            "    gl_FragColor = vec4(vec3(mag), 1.0);\n" +
            "}";

    private int texelSizeLocation;

    public SketchFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(glProgId, "texelSize");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
        }
    }
}
