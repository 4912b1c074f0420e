/*
 * Blends each pixel between its own colour and its luminance in one shader pass, keeping alpha. A
 * param of 0 leaves the picture unchanged and 1 makes it fully grey, and onInitialized starts the
 * filter at fully grey.
 */
package com.video.master.gpuimage.filter.effect;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

/**
 * Grey-scale: each pixel takes its luminance; the parameter (0..1) is how far the colour goes.
 */
public class LevelFilter extends ImageFilter implements ParamFilter {
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float param;\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = dot(textureColor.rgb, W);\n" +
            "    gl_FragColor = vec4(mix(textureColor.rgb, vec3(luminance), param), textureColor.a);\n" +
            "}";

    private int paramLocation;

    public LevelFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        paramLocation = GLES20.glGetUniformLocation(glProgId, "param");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setParam(1f);
    }

    @Override
    public void setParam(float param) {
        // Clamped to 0..1 before upload, so 1.5 sends 1 and -0.2 sends 0. It uses the location
        // from onInit, which must already have run.
        setFloat(paramLocation, Math.max(0f, Math.min(1f, param)));
    }
}
