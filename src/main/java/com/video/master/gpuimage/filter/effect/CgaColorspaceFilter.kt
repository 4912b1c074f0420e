package com.video.master.gpuimage.filter.effect

private const val CGA_COLORSPACE_FILTER_SHADER = """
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
    vec2 grid = vec2(320.0, 200.0);
    vec2 uv = (floor(textureCoordinate * grid) + 0.5) / grid;
    vec4 color = texture2D(inputImageTexture, uv);
    vec3 black = vec3(0.0);
    vec3 cyan = vec3(0.33, 1.0, 1.0);
    vec3 magenta = vec3(1.0, 0.33, 1.0);
    vec3 white = vec3(1.0);
    vec3 best = black;
    float d = distance(color.rgb, black);
    float dc = distance(color.rgb, cyan);
    if (dc < d) { d = dc; best = cyan; }
    float dm = distance(color.rgb, magenta);
    if (dm < d) { d = dm; best = magenta; }
    float dw = distance(color.rgb, white);
    if (dw < d) { best = white; }
    gl_FragColor = vec4(best, color.a);
}
"""

/**
 * Shows the picture at 320 x 200 in the four colours of a CGA screen (black, cyan, magenta, white). Runs on the time it is drawn at (iTime, in seconds).
 */
class CgaColorspaceFilter : ShaderFilter(0.5f, 0.5f, CGA_COLORSPACE_FILTER_SHADER)
