/*
 * Turns the picture into one of three comic looks in a single fragment pass. A 3 x 3 Sobel on
 * luminance gives an edge strength, eased by smoothstep between 0.2 and 0.5. That strength then
 * darkens posterized colour, lights chalk lines on a dark green board, or inks black on white. The
 * style is fixed at construction and uploaded in onInitialized. The texel size that spaces the
 * Sobel taps is sent on each valid size change.
 */
package com.video.master.gpuimage.filter.art.stylize;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

/**
 * Comic looks drawn from the Sobel edges of the picture. Style 1 ("Carton") draws black lines on
 * posterized colour, 2 ("Blackboard") chalk-white lines on a dark board, 3 ("Inked") black ink
 * lines on white paper.
 */
public class CartonFilter extends ImageFilter {
    /**
     * Any style other than 2 or 3, including 0 or 1, takes the posterized branch. Each channel
     * rounds to the nearest sixth, so 0.4 becomes floor(0.4 * 6 + 0.5) = floor(2.9) = 2, which
     * gives 0.333, and is then scaled by 1 - edge.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelSize;\n" +
            "uniform int style;\n" +
            "float lum(vec2 offset) {\n" +
            "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "void main() {\n" +
            "    float tl = lum(vec2(-1.0, -1.0));\n" +
            "    float t = lum(vec2(0.0, -1.0));\n" +
            "    float tr = lum(vec2(1.0, -1.0));\n" +
            "    float l = lum(vec2(-1.0, 0.0));\n" +
            "    float r = lum(vec2(1.0, 0.0));\n" +
            "    float bl = lum(vec2(-1.0, 1.0));\n" +
            "    float b = lum(vec2(0.0, 1.0));\n" +
            "    float br = lum(vec2(1.0, 1.0));\n" +
            "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "    float edge = smoothstep(0.2, 0.5, length(vec2(h, v)));\n" +
            "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "    vec3 result;\n" +
            "    if (style == 2) {\n" +
            "        result = mix(vec3(0.12, 0.22, 0.16), vec3(0.95), edge);\n" +
            "    } else if (style == 3) {\n" +
            "        result = vec3(1.0 - edge);\n" +
            "    } else {\n" +
            "        result = floor(color * 6.0 + 0.5) / 6.0 * (1.0 - edge);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(result, 1.0);\n" +
            "}";

    private final int style;
    private int styleLocation;
    private int texelSizeLocation;

    public CartonFilter(int style) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.style = style;
    }

    @Override
    public void onInit() {
        super.onInit();
        styleLocation = GLES20.glGetUniformLocation(glProgId, "style");
        texelSizeLocation = GLES20.glGetUniformLocation(glProgId, "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // This int uniform picks the shader branch, and the value is not range-checked on this
        // side.
        setInteger(styleLocation, style);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Zero or negative sizes are skipped so the taps never get an infinite or negative step.
        if (width > 0 && height > 0) {
            // One texel in texture space, so a 1080-wide output spaces the horizontal taps 1/1080
            // apart.
            setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
        }
    }

    /** Frees the GL program; must run on the GL thread. */
    public void releaseTextures() {
        destroy();
    }
}
