package com.video.master.gpuimage.filter.effect

private const val GLITCH2_FILTER_SHADER = """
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
    float p = fract(iTime * 2.0);
    float k = 1.0 - p;
    vec2 uv = (textureCoordinate - 0.5) / (1.0 + 0.1 * k) + 0.5;
    float off = 0.02 * k;
    vec4 color = texture2D(inputImageTexture, uv);
    float r = texture2D(inputImageTexture, uv + vec2(off, off)).r;
    float b = texture2D(inputImageTexture, uv - vec2(off, off)).b;
    gl_FragColor = vec4(r, color.g, b, color.a);
}
"""

/**
 * A shake twice a second: the picture jumps bigger with its colours split, then settles. Runs on the time it is drawn at (iTime, in seconds).
 */
class Glitch2Filter : ShaderFilter(0.5f, 0.5f, GLITCH2_FILTER_SHADER)
