/*
 * Smooths flat areas while keeping edges sharp, by giving each pixel the average of its quietest
 * neighbourhood. The shader samples four overlapping squares of (radius + 1) by (radius + 1)
 * texels that share the pixel as a corner. Its steps are one output texel wide, set from the
 * output size. Radius and texel size reach the shader as queued uniforms that run at the next
 * draw, after the program is in use.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Oil-paint look: each pixel takes the mean colour of the least varied of the four squares
 * (radius pixels wide) that meet at it.
 */
public class KuwaharaFilter extends ImageFilter {
    /**
     * With the default radius of 3, each square has 16 samples, so one pixel costs 64 texture
     * reads, and the cost grows with the square of the radius. The start value of 100 lies above
     * any sum of three channel variances for colours in 0..1 (at most 0.75). So the first square
     * always sets the result, and on a tie the earlier square wins.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform int radius;\n" +
            "uniform highp vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float n = float((radius + 1) * (radius + 1));\n" +
            "    vec3 m[4];\n" +
            "    vec3 s[4];\n" +
            "    for (int k = 0; k < 4; ++k) { m[k] = vec3(0.0); s[k] = vec3(0.0); }\n" +
            "    for (int j = -radius; j <= 0; ++j) {\n" +
            "        for (int i = -radius; i <= 0; ++i) {\n" +
            "            vec3 c = texture2D(inputImageTexture, uv + vec2(i, j) * texelSize).rgb; m[0] += c; s[0] += c * c;\n" +
            "            c = texture2D(inputImageTexture, uv + vec2(-i, j) * texelSize).rgb; m[1] += c; s[1] += c * c;\n" +
            "            c = texture2D(inputImageTexture, uv + vec2(i, -j) * texelSize).rgb; m[2] += c; s[2] += c * c;\n" +
            "            c = texture2D(inputImageTexture, uv + vec2(-i, -j) * texelSize).rgb; m[3] += c; s[3] += c * c;\n" +
            "        }\n" +
            "    }\n" +
            "    float minSigma2 = 1e+2;\n" +
            "    vec3 result = m[0] / n;\n" +
            "    for (int k = 0; k < 4; ++k) {\n" +
            "        vec3 mean = m[k] / n;\n" +
            "        vec3 sigma = abs(s[k] / n - mean * mean);\n" +
            "        float sigma2 = sigma.r + sigma.g + sigma.b;\n" +
            "        if (sigma2 < minSigma2) { minSigma2 = sigma2; result = mean; }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(result, 1.0);\n" +
            "}";

    private int radiusLocation;
    private int texelSizeLocation;
    private int radius;

    public KuwaharaFilter() {
        this(3);
    }

    public KuwaharaFilter(int radius) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.radius = radius;
    }

    @Override
    public void onInit() {
        super.onInit();
        radiusLocation = GLES20.glGetUniformLocation(glProgId, "radius");
        texelSizeLocation = GLES20.glGetUniformLocation(glProgId, "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Resends the stored radius, default 3, now that onInit has read radiusLocation.
        setRadius(radius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            // For a 1280 by 720 output this is about (0.00078125, 0.0013889). A zero size is
            // skipped so that nothing divides by zero.
            setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        setInteger(radiusLocation, radius);
    }
}
