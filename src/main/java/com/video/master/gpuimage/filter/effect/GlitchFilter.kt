package com.video.master.gpuimage.filter.effect

private const val GLITCH_FILTER_SHADER = """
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
    float slice = floor(uv.y * 20.0);
    float r = rand(vec2(slice, floor(iTime * 10.0)));
    float on = step(0.75, r);
    uv.x = fract(uv.x + (r - 0.5) * 0.3 * on);
    float split = 0.01 * on;
    vec4 color = texture2D(inputImageTexture, uv);
    float red = texture2D(inputImageTexture, uv + vec2(split, 0.0)).r;
    float blue = texture2D(inputImageTexture, uv - vec2(split, 0.0)).b;
    gl_FragColor = vec4(red, color.g, blue, color.a);
}
"""

/**
 * Shifts random horizontal slices sideways, with a little colour split, ten times a second. Runs on the time it is drawn at (iTime, in seconds).
 */
class GlitchFilter : ShaderFilter(0.5f, 0.5f, GLITCH_FILTER_SHADER)
