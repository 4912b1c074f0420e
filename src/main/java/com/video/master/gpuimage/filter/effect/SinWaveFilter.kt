package com.video.master.gpuimage.filter.effect

private const val SIN_WAVE_FILTER_SHADER = """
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
    uv.x += sin(uv.y * 20.0 + iTime * 6.0) * 0.02;
    gl_FragColor = texture2D(inputImageTexture, uv);
}
"""

/**
 * Bends the picture sideways in a sine wave that runs up it. Runs on the time it is drawn at (iTime, in seconds).
 */
class SinWaveFilter : ShaderFilter(0.5f, 0.5f, SIN_WAVE_FILTER_SHADER)
