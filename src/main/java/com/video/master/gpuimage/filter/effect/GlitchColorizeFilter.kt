package com.video.master.gpuimage.filter.effect

private const val GLITCH_COLORIZE_FILTER_SHADER = """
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
    float band = floor(uv.y * 16.0);
    float r = rand(vec2(band, floor(iTime * 12.0)));
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 tint = 0.5 + 0.5 * cos(6.2831 * (r + vec3(0.0, 0.33, 0.67)));
    float on = step(0.7, r);
    gl_FragColor = vec4(mix(color.rgb, clamp(color.rgb * tint * 1.6, 0.0, 1.0), on), color.a);
}
"""

/**
 * Tints random horizontal bands with changing colours, a dozen times a second. Runs on the time it is drawn at (iTime, in seconds).
 */
class GlitchColorizeFilter : ShaderFilter(0.5f, 0.5f, GLITCH_COLORIZE_FILTER_SHADER)
