package com.video.master.gpuimage.filter.effect

private const val VAPOR_FILTER_SHADER = """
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
    float band = 1.0 - smoothstep(0.0, 0.05, abs(uv.y - fract(iTime * 0.3)));
    uv.x += band * 0.02 * sin(uv.y * 300.0);
    float r = texture2D(inputImageTexture, uv + vec2(0.004, 0.0)).r;
    vec4 color = texture2D(inputImageTexture, uv);
    float b = texture2D(inputImageTexture, uv - vec2(0.004, 0.0)).b;
    float noise = (rand(uv * (fract(iTime) + 1.0)) - 0.5) * 0.08;
    vec3 rgb = vec3(r, color.g, b) * vec3(1.05, 0.95, 1.1) + noise;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
"""

/**
 * A worn VHS tape: colour bleeding, a wavy tracking band that rolls up, noise and a pink-blue cast. Runs on the time it is drawn at (iTime, in seconds).
 */
class VaporFilter : ShaderFilter(0.5f, 0.5f, VAPOR_FILTER_SHADER)
