/*
 * Turns each pixel into the strength of the brightness edge through it, drawn as grey from black
 * for an even area to white for a strong edge, always with full alpha. ShaderFilter sends the
 * output size into width and height, and the shader uses them to step exactly one pixel to each of
 * the eight neighbours.
 */
package com.video.master.gpuimage.filter.effect

/**
 * Example: a black left column beside a white right column gives gx = 1 + 2 + 1 = 4 and gy = 0, so
 * mag clamps to 1 (white). max(width, 1.0) keeps the pixel step finite while the size is still 0.
 */
private const val SOBEL_EDGE_DETECTION_FILTER_SHADER = """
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
float lum(vec2 uv) {
    return dot(texture2D(inputImageTexture, uv).rgb, vec3(0.2125, 0.7154, 0.0721));
}
void main() {
    vec2 uv = textureCoordinate;
    vec2 px = vec2(1.0 / max(width, 1.0), 1.0 / max(height, 1.0));
    float tl = lum(uv + vec2(-px.x, -px.y));
    float t = lum(uv + vec2(0.0, -px.y));
    float tr = lum(uv + vec2(px.x, -px.y));
    float l = lum(uv + vec2(-px.x, 0.0));
    float r = lum(uv + vec2(px.x, 0.0));
    float bl = lum(uv + vec2(-px.x, px.y));
    float b = lum(uv + vec2(0.0, px.y));
    float br = lum(uv + vec2(px.x, px.y));
    float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;
    float gy = -tl - 2.0 * t - tr + bl + 2.0 * b + br;
    float mag = clamp(length(vec2(gx, gy)), 0.0, 1.0);
    gl_FragColor = vec4(vec3(mag), 1.0);
}
"""

/**
 * Shows the edges of the picture, white on black (Sobel operator on the brightness). Runs on the time it is drawn at (iTime, in seconds).
 */
class SobelEdgeDetectionFilter : ShaderFilter(0.5f, 0.5f, SOBEL_EDGE_DETECTION_FILTER_SHADER)
