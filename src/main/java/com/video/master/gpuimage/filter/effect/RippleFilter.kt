package com.video.master.gpuimage.filter.effect

private const val RIPPLE_FILTER_SHADER = """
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
    vec2 d = textureCoordinate - vec2(0.5);
    float dist = length(d);
    float wave = sin(dist * 40.0 - iTime * 8.0) * 0.01;
    vec2 uv = textureCoordinate + d / (dist + 0.0001) * wave;
    gl_FragColor = texture2D(inputImageTexture, uv);
}
"""

/**
 * Rings of ripples run out from the middle of the picture. Runs on the time it is drawn at (iTime, in seconds).
 */
class RippleFilter : ShaderFilter(0.5f, 0.5f, RIPPLE_FILTER_SHADER)
