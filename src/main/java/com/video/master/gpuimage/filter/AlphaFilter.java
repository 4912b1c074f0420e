package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Makes the pixels whose brightness lies below the threshold transparent, with a soft edge whose
 * steepness is the amount; the parameter mixes the result with the input.
 */
public class AlphaFilter extends ImageFilter implements ParamFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float amount;\n" +
            "uniform lowp float threshold;\n" +
            "uniform lowp float param;\n" +
            "void main() {\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    lowp float alpha = clamp((luminance - threshold) * amount + 0.5, 0.0, 1.0);\n" +
            "    gl_FragColor = mix(color, color * alpha, param);\n" +
            "}";

    private int amountLocation;
    private int thresholdLocation;
    private int paramLocation;

    public AlphaFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(glProgId, "amount");
        thresholdLocation = GLES20.glGetUniformLocation(glProgId, "threshold");
        paramLocation = GLES20.glGetUniformLocation(glProgId, "param");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setParam(1f);
    }

    public void setAmount(float amount) {
        setFloat(amountLocation, amount);
    }

    public void setThreshold(float threshold) {
        setFloat(thresholdLocation, threshold);
    }

    @Override
    public void setParam(float param) {
        setFloat(paramLocation, param);
    }
}
