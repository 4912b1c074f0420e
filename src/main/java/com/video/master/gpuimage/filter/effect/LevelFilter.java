package com.video.master.gpuimage.filter.effect;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

/**
 * Stretches the levels: input values between the low and high level are spread over 0..1; the
 * parameter moves the low level up (0..1 maps to 0..0.5).
 */
public class LevelFilter extends ImageFilter implements ParamFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float levelMin;\n" +
            "uniform mediump float levelMax;\n" +
            "void main() {\n" +
            "    mediump vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - vec3(levelMin)) / (levelMax - levelMin), 0.0, 1.0), color.a);\n" +
            "}";

    private int minLocation;
    private int maxLocation;
    private float levelMin;
    private float levelMax = 1f;

    public LevelFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        minLocation = GLES20.glGetUniformLocation(glProgId, "levelMin");
        maxLocation = GLES20.glGetUniformLocation(glProgId, "levelMax");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setLevels(levelMin, levelMax);
    }

    public void setLevels(float min, float max) {
        levelMin = min;
        levelMax = Math.max(max, min + 0.01f);
        setFloat(minLocation, levelMin);
        setFloat(maxLocation, levelMax);
    }

    @Override
    public void setParam(float param) {
        setLevels(Math.max(0f, Math.min(1f, param)) * 0.5f, levelMax);
    }
}
