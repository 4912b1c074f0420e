package com.video.master.gpuimage.filter.effect

private const val CHAOS_FILTER_SHADER = """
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
    vec2 block = floor(uv * 32.0);
    float t = floor(iTime * 20.0);
    vec2 off = (vec2(rand(block + t), rand(block - t)) - 0.5) * 0.05;
    vec4 color = texture2D(inputImageTexture, uv + off);
    float r = texture2D(inputImageTexture, uv + off + off).r;
    float b = texture2D(inputImageTexture, uv + off - off).b;
    gl_FragColor = vec4(r, color.g, b, color.a);
}
"""

/**
 * Chaos: every small block of the picture jumps about with its colours split, twenty times a second. Runs on the time it is drawn at (iTime, in seconds).
 */
class ChaosFilter : ShaderFilter(0.5f, 0.5f, CHAOS_FILTER_SHADER)
