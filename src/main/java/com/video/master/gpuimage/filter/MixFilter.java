package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Mixes the input with its own grey-scale by the mix (0 keeps the colours), after raising its
 * contrast by the parameter.
 */
public class MixFilter extends ImageFilter implements ParamFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float mixturePercent;\n" +
            "uniform lowp float param;\n" +
            "void main() {\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 contrasted = clamp((color.rgb - vec3(0.5)) * (1.0 + param) + vec3(0.5), 0.0, 1.0);\n" +
            "    lowp vec3 grey = vec3(dot(contrasted, vec3(0.2125, 0.7154, 0.0721)));\n" +
            "    gl_FragColor = vec4(mix(contrasted, grey, mixturePercent), color.a);\n" +
            "}";

    private int mixLocation;
    private int paramLocation;
    private float mix;

    public MixFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mixLocation = GLES20.glGetUniformLocation(glProgId, "mixturePercent");
        paramLocation = GLES20.glGetUniformLocation(glProgId, "param");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMix(mix);
    }

    public void setMix(float mix) {
        this.mix = mix;
        setFloat(mixLocation, mix);
    }

    @Override
    public void setParam(float param) {
        setFloat(paramLocation, param);
    }
}
