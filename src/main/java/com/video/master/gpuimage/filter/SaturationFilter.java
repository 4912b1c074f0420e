/*
 * Blends each pixel between its grey luminance and its own colour by a saturation factor, leaving
 * alpha as is. The value is stored and pushed to the shader's uniform by applyValue, which
 * onInitialized also calls with the constructor's value.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Mixes each colour with its luminance by the saturation (0 grey, 1 unchanged, 2 doubled).
 */
public class SaturationFilter extends BaseFilter {
    /**
     * The luminance weights add up to 1.0, so the grey keeps the pixel's brightness; mix gives
     * grey + (colour - grey) * saturation, so for a pixel (0.8, 0.4, 0.2), luminance about 0.47,
     * saturation 2 gives red 0.47 + 2 * 0.33 = 1.13.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);\n" +
            "}\n";

    private int saturationLocation;
    private float saturation;

    public SaturationFilter() {
        this(1.0f);
    }

    public SaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyValue(saturation);
    }

    @Override
    public void applyValue(float value) {
        saturation = value;
        setFloat(saturationLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Saturation;
    }
}
