package com.video.master.gpuimage.filter.effect

private const val GLITCH_RG_FILTER_SHADER = """
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float iTime;
uniform float width;
uniform float height;
float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}
void main() {
    vec2 uv = textureCoordinate;
    float amount = 0.02 * (0.5 + 0.5 * sin(iTime * 10.0));
    vec4 color = texture2D(inputImageTexture, uv);
    float r = texture2D(inputImageTexture, uv + vec2(amount, 0.0)).r;
    float g = texture2D(inputImageTexture, uv - vec2(amount, 0.0)).g;
    float b = color.b;
    gl_FragColor = vec4(r, g, b, color.a);
}
"""

/**
 * Pulls the red and green channels apart sideways, pulsing. Runs on the time it is drawn at (iTime, in seconds).
 */
class GlitchRgFilter : ShaderFilter(0.5f, 0.5f, GLITCH_RG_FILTER_SHADER)
