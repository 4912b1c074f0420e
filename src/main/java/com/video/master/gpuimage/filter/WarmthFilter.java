/*
 * Tints colours warmer or cooler: the shader converts to YIQ, limits its third component, converts
 * back, overlays a fixed warm tint and mixes toward that by a factor. applyValue turns the kelvin
 * value into that factor, while the field keeps the kelvin value.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Shifts the white balance to a colour temperature in kelvin (2000..8000, 5000 leaves the picture).
 */
public class WarmthFilter extends BaseFilter {
    /**
     * Overlay per channel is 2 * c * w below 0.5 and 1 - 2 * (1 - c) * (1 - w) above, so a red of
     * 0.4 becomes 0.744; a negative factor pushes the colour away from the tinted one.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float temperature;\n" +
            "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
            "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.106, 1.703);\n" +
            "void main() {\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 yiq = RGBtoYIQ * source.rgb;\n" +
            "    yiq.b = clamp(yiq.b, -0.5226, 0.5226);\n" +
            "    lowp vec3 rgb = YIQtoRGB * yiq;\n" +
            "    lowp vec3 processed = vec3((rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))), (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
            "    gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n" +
            "}\n";

    private int temperatureLocation;
    private float temperature;

    public WarmthFilter() {
        this(5000.0f);
    }

    public WarmthFilter(float temperature) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.temperature = temperature;
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyValue(temperature);
    }

    @Override
    public void applyValue(float value) {
        temperature = value;
        // Two slopes meet at 5000, which maps to 0: 2000 gives 0.0004 * -3000 = -1.2 and 8000
        // gives 0.00006 * 3000 = 0.18.
        setFloat(temperatureLocation, value < 5000 ? (float) (0.0004 * (value - 5000.0)) : (float) (0.00006 * (value - 5000.0)));
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Warmth;
    }
}
