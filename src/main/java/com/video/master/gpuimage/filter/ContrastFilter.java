/*
 * Stretches or squeezes each colour channel around mid grey (0.5) by one factor and leaves alpha
 * alone. For example, with contrast 1.5 a channel of 0.8 becomes (0.3 × 1.5) + 0.5 = 0.95. With
 * contrast 0 the whole picture turns flat grey.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Scales each channel's distance from mid grey by the contrast (0..2, 1 leaves the picture).
 */
public class ContrastFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n" +
            "}\n";

    private int contrastLocation;
    private float contrast;

    public ContrastFilter() {
        this(1.0f);
    }

    public ContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after the program is built; applyValue writes to this location from then on.
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the contrast held from the constructor or an earlier applyValue, now that the
        // location is known.
        applyValue(contrast);
    }

    @Override
    public void applyValue(float value) {
        // Stored so the value survives until onInitialized sends it again.
        contrast = value;
        setFloat(contrastLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Contrast;
    }
}
