/*
 * Changes each colour channel on its own, keeping alpha. A positive fade raises a channel c to c +
 * fade × (1 − c)², so with fade 0.3 black becomes 0.3, 0.5 becomes 0.575 and white stays 1. A
 * negative fade multiplies the channel by (1 + fade), so with −0.3 white becomes 0.7 and black
 * stays black.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Fades the picture: a positive value lifts the blacks towards grey, a negative one pulls the whites down (-0.3..0.3).
 */
public class FadeFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float fade;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 faded = fade >= 0.0 ? mix(textureColor.rgb, vec3(1.0), fade * (vec3(1.0) - textureColor.rgb)) : textureColor.rgb * (1.0 + fade);\n" +
            "    gl_FragColor = vec4(faded, textureColor.w);\n" +
            "}\n";

    private int fadeLocation;
    private float fade;

    public FadeFilter() {
        this(0.0f);
    }

    public FadeFilter(float fade) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.fade = fade;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is valid only after the program is built; every applyValue uses it.
        fadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored fade now that the program and location are ready.
        applyValue(fade);
    }

    @Override
    public void applyValue(float value) {
        // Kept so the value can be re-sent by onInitialized.
        fade = value;
        setFloat(fadeLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Fade;
    }
}
