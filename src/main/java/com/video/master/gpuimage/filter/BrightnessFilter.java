/*
 * Brightens or darkens the picture by adding one value to red, green and blue while keeping alpha.
 * For example, with brightness 0.2 a channel of 0.4 becomes 0.6.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Adds a brightness (-1..1) to each colour channel.
 */
public class BrightnessFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
            "}\n";

    private int brightnessLocation;
    private float brightness;

    public BrightnessFilter() {
        this(0.0f);
    }

    public BrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location only exists once the program has been built here, and every later
        // applyValue sends its value to it.
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value, from the constructor or an earlier applyValue, now that the
        // program and the location are ready.
        applyValue(brightness);
    }

    @Override
    public void applyValue(float value) {
        // The value is kept as well as sent, so onInitialized can send it again once the program
        // is set up.
        brightness = value;
        setFloat(brightnessLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Brightness;
    }
}
