package com.video.master.gpuimage.filter.effect

private const val PLAZA_FILTER_SHADER = """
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
    vec4 color = texture2D(inputImageTexture, uv);
    float v = sin(uv.x * 10.0 + iTime) + sin(uv.y * 10.0 + iTime * 1.3) + sin((uv.x + uv.y) * 10.0 + iTime * 0.7);
    vec3 plasma = 0.5 + 0.5 * cos(v + vec3(0.0, 2.0, 4.0));
    gl_FragColor = vec4(mix(color.rgb, clamp(color.rgb * plasma * 1.6, 0.0, 1.0), 0.5), color.a);
}
"""

/**
 * Lays moving plasma colours over the picture. Runs on the time it is drawn at (iTime, in seconds).
 */
class PlazaFilter : ShaderFilter(0.5f, 0.5f, PLAZA_FILTER_SHADER)
