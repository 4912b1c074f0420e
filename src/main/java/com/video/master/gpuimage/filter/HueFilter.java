/*
 * Rotates each pixel's colour around the grey axis. The shader converts RGB to YIQ, takes the hue
 * as the angle of the (I, Q) pair and the chroma as its length, shifts the angle, and converts
 * back. The angle is kept in degrees on the Java side and sent to the shader in radians. onInit
 * reads the uniform location, and onInitialized then pushes the stored value to the shader.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.edit.data.AdjustType;

/**
 * Turns the hue by an angle in degrees (-180..180).
 */
public class HueFilter extends BaseFilter {
    /**
     * Luma is left as it is, so brightness is kept. Because the angle is subtracted, a positive
     * adjust turns the hue backwards in the I-Q plane. Alpha passes through unchanged.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float hueAdjust;\n" +
            "const highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);\n" +
            "const highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);\n" +
            "const highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);\n" +
            "const highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);\n" +
            "const highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);\n" +
            "const highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);\n" +
            "void main() {\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float YPrime = dot(color, kRGBToYPrime);\n" +
            "    highp float I = dot(color, kRGBToI);\n" +
            "    highp float Q = dot(color, kRGBToQ);\n" +
            "    highp float hue = atan(Q, I);\n" +
            "    highp float chroma = sqrt(I * I + Q * Q);\n" +
            "    hue += (-hueAdjust);\n" +
            "    Q = chroma * sin(hue);\n" +
            "    I = chroma * cos(hue);\n" +
            "    highp vec4 yIQ = vec4(YPrime, I, Q, 0.0);\n" +
            "    color.r = dot(yIQ, kYIQToR);\n" +
            "    color.g = dot(yIQ, kYIQToG);\n" +
            "    color.b = dot(yIQ, kYIQToB);\n" +
            "    gl_FragColor = color;\n" +
            "}\n";

    private int hueAdjustLocation;
    private float hueAdjust;

    public HueFilter() {
        this(0.0f);
    }

    public HueFilter(float hueAdjust) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.hueAdjust = hueAdjust;
    }

    @Override
    public void onInit() {
        super.onInit();
        // applyValue captures this location when it queues the uniform, so the location has to be
        // read before onInitialized calls applyValue.
        hueAdjustLocation = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyValue(hueAdjust);
    }

    @Override
    public void applyValue(float value) {
        hueAdjust = value;
        // Example: 90 degrees becomes about 1.5708 radians. The degrees stay in hueAdjust so that
        // onInitialized can resend them.
        setFloat(hueAdjustLocation, (float) Math.toRadians(value));
    }

    @Override
    public AdjustType getType() {
        return AdjustType.Hue;
    }
}
