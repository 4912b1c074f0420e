package com.video.master.gpuimage.filter.effect

private const val HOT_LINE_FILTER_SHADER = """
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
    float pos = fract(iTime * 0.5);
    float line = 1.0 - smoothstep(0.0, 0.04, abs(uv.y - pos));
    uv.x += line * 0.05 * sin(iTime * 50.0 + uv.y * 200.0);
    vec4 color = texture2D(inputImageTexture, uv);
    gl_FragColor = vec4(clamp(color.rgb + line * vec3(1.0, 0.35, 0.1) * 0.6, 0.0, 1.0), color.a);
}
"""

/**
 * A glowing horizontal line sweeps down the picture and tears the rows it crosses. Runs on the time it is drawn at (iTime, in seconds).
 */
class HotLineFilter : ShaderFilter(0.5f, 0.5f, HOT_LINE_FILTER_SHADER)
