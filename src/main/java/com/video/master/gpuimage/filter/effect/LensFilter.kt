package com.video.master.gpuimage.filter.effect

private const val LENS_FILTER_SHADER = """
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
    float r = length(d);
    float strength = 0.6 + 0.3 * sin(iTime * 3.0);
    float f = 1.0 - strength * max(0.0, 0.5 - r);
    gl_FragColor = texture2D(inputImageTexture, vec2(0.5) + d * f);
}
"""

/**
 * A magnifying lens over the middle of the picture, breathing in and out. Runs on the time it is drawn at (iTime, in seconds).
 */
class LensFilter : ShaderFilter(0.5f, 0.5f, LENS_FILTER_SHADER)
