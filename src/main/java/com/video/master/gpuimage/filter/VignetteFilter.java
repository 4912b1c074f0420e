/*
 * Darkens pixels by their distance from the image centre, blending toward black with a strength
 * stored and sent as a uniform in applyValue.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Darkens the edges: the vignette (0..1) is how far the dark ring reaches in from the corners.
 */
public class VignetteFilter extends BaseFilter {
    /**
     * Darkening starts at distance 0.75 - vignette / 2 and is full at 0.75, then scaled by
     * vignette: at vignette 1 a side midpoint (distance 0.5) is half dark and a corner (about
     * 0.707) about 98% dark.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float vignette;\n" +
            "void main() {\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    lowp float percent = smoothstep(0.75 - vignette * 0.5, 0.75, d) * vignette;\n" +
            "    gl_FragColor = vec4(mix(textureColor.rgb, vec3(0.0), percent), textureColor.w);\n" +
            "}\n";

    private int vignetteLocation;
    private float vignette;

    public VignetteFilter() {
        this(0.0f);
    }

    public VignetteFilter(float vignette) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.vignette = vignette;
    }

    @Override
    public void onInit() {
        super.onInit();
        vignetteLocation = GLES20.glGetUniformLocation(getProgram(), "vignette");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the constructor's value to the uniform found in onInit.
        applyValue(vignette);
    }

    @Override
    public void applyValue(float value) {
        vignette = value;
        setFloat(vignetteLocation, value);
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Vignette;
    }
}
