/*
 * Quantises each channel of every pixel, alpha included, to a fixed number of steps in the shader.
 * The level count is kept in a field and sent as a float uniform from onInitialized and again on
 * each setColorLevels call.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Reduces each colour channel to a number of levels (1..256).
 */
public class PosterizeFilter extends ImageFilter {
    /**
     * Each channel rounds to the nearest step: with 10 levels a channel of 0.43 gives floor(4.3 +
     * 0.5) = 4, so 0.4.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float colorLevels;\n" +
            "void main() {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = floor((textureColor * colorLevels) + vec4(0.5)) / colorLevels;\n" +
            "}";

    private int colorLevelsLocation;
    private int colorLevels;

    public PosterizeFilter() {
        this(10);
    }

    public PosterizeFilter(int colorLevels) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.colorLevels = colorLevels;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLevelsLocation = GLES20.glGetUniformLocation(glProgId, "colorLevels");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setColorLevels(colorLevels);
    }

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
        setFloat(colorLevelsLocation, colorLevels);
    }
}
