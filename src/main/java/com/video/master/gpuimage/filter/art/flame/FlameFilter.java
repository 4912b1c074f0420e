/*
 * Adds a flame glow along the picture's luminance edges in one fragment pass. The shader samples
 * an edge measure at eight points stepped along y and swaying sideways, weights the nearer steps
 * more, and mixes a tinted copy over the source by intensity. The constructor fixes the colour
 * index, and onInit fetches the uniform locations. onInitialized uploads the colour, rainbow flag,
 * intensity and a zero time, onOutputSizeChanged supplies the texel size and onTimeUpdate advances
 * the time. Every setter here uses the locations from onInit, so that hook must run first.
 */
package com.video.master.gpuimage.filter.art.flame;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

/**
 * Flames that rise from the outlines of the picture and flicker with the play time. Colour 0 is
 * red, 1 blue, 2 purple, 3 yellow and 4 a hue that shifts along the picture; the intensity (0 to
 * 1) sets how strongly the flames are laid over it.
 */
public class FlameFilter extends ImageFilter {
    /**
     * Index 4 is white, but its tint is replaced in the shader by the rainbow hue, so only indices
     * 0 to 3 use these values directly.
     */
    private static final float[][] COLORS = {
            {1f, 0.25f, 0.05f}, {0.2f, 0.5f, 1f}, {0.7f, 0.2f, 1f}, {1f, 0.85f, 0.2f}, {1f, 1f, 1f}};

    /**
     * The glow sums eight edge samples with weights 1 - k/9 (8/9 down to 1/9, a total of 4),
     * scales them by 0.35 and a flicker between 0.6 and 1.0, then clamps to 0..1. With all eight
     * samples fully on an edge it gives 4 * 0.35 = 1.4, clamped to 1, or 0.84 at the flicker's low
     * point.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelSize;\n" +
            "uniform vec3 flameColor;\n" +
            "uniform int rainbow;\n" +
            "uniform float intensity;\n" +
            "uniform float time;\n" +
            "float lum(vec2 uv) {\n" +
            "    return dot(texture2D(inputImageTexture, uv).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "float edge(vec2 uv) {\n" +
            "    float h = lum(uv + vec2(texelSize.x, 0.0)) - lum(uv - vec2(texelSize.x, 0.0));\n" +
            "    float v = lum(uv + vec2(0.0, texelSize.y)) - lum(uv - vec2(0.0, texelSize.y));\n" +
            "    return smoothstep(0.05, 0.25, length(vec2(h, v)));\n" +
            "}\n" +
            "void main() {\n" +
            "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "    float glow = 0.0;\n" +
            "    for (int i = 1; i <= 8; ++i) {\n" +
            "        float k = float(i);\n" +
            "        float sway = sin(textureCoordinate.y * 40.0 + time * 6.0 + k) * 2.0;\n" +
            "        glow += edge(textureCoordinate + vec2(sway, k * 2.0) * texelSize) * (1.0 - k / 9.0);\n" +
            "    }\n" +
            "    glow = clamp(glow * 0.35 * (0.8 + 0.2 * sin(time * 12.0)), 0.0, 1.0);\n" +
            "    vec3 tint = flameColor;\n" +
            "    if (rainbow == 1) {\n" +
            "        float hue = fract(textureCoordinate.x + textureCoordinate.y + time * 0.2) * 6.2832;\n" +
            "        tint = 0.5 + 0.5 * cos(hue + vec3(0.0, 2.094, 4.189));\n" +
            "    }\n" +
            "    gl_FragColor = vec4(mix(color, color + tint * glow, intensity), 1.0);\n" +
            "}";

    private final int flameColor;
    private int texelSizeLocation;
    private int colorLocation;
    private int rainbowLocation;
    private int intensityLocation;
    private int timeLocation;

    public FlameFilter(int flameColor, float intensity) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        // Out-of-range indices such as -1 or 5 fall back to 0, so COLORS[flameColor] cannot throw.
        this.flameColor = flameColor >= 0 && flameColor < COLORS.length ? flameColor : 0;
        // Kept on the inherited field so onInitialized can upload it once the program and its
        // locations exist.
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelSizeLocation = GLES20.glGetUniformLocation(glProgId, "texelSize");
        colorLocation = GLES20.glGetUniformLocation(glProgId, "flameColor");
        rainbowLocation = GLES20.glGetUniformLocation(glProgId, "rainbow");
        intensityLocation = GLES20.glGetUniformLocation(glProgId, "intensity");
        timeLocation = GLES20.glGetUniformLocation(glProgId, "time");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(colorLocation, COLORS[flameColor]);
        // Only index 4 switches the shader to the hue that shifts with position and time.
        setInteger(rainbowLocation, flameColor == 4 ? 1 : 0);
        setFloat(intensityLocation, intensity);
        setFloat(timeLocation, 0f);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Skips zero or negative sizes, which would make the texel step infinite or negative.
        if (width > 0 && height > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1f / width, 1f / height});
        }
    }

    @Override
    protected void onTimeUpdate(long timeMs) {
        // Milliseconds become seconds, so 1500 ms sends 1.5, by which point the flicker's sin(time
        // * 12) has advanced 18 radians.
        setFloat(timeLocation, timeMs / 1000f);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The super call keeps the stored value, and this line also pushes it to the shader
        // uniform.
        setFloat(intensityLocation, intensity);
    }

    /** Frees the GL program; must run on the GL thread. */
    public void releaseTextures() {
        destroy();
    }
}
