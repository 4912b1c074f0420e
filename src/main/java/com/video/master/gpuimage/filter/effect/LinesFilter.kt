package com.video.master.gpuimage.filter.effect

private const val LINES_FILTER_SHADER = """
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
    float line = floor(uv.y * max(height, 2.0) * 0.5);
    float n = rand(vec2(line, floor(iTime * 30.0)));
    uv.x += (n - 0.5) * 0.02;
    vec4 color = texture2D(inputImageTexture, uv);
    float shade = 0.85 + 0.15 * mod(line, 2.0);
    gl_FragColor = vec4(color.rgb * shade, color.a);
}
"""

/**
 * Jitters every scan line sideways and darkens every other line. Runs on the time it is drawn at (iTime, in seconds).
 */
class LinesFilter : ShaderFilter(0.5f, 0.5f, LINES_FILTER_SHADER)
