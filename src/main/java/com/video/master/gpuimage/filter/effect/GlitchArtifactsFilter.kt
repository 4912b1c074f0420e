package com.video.master.gpuimage.filter.effect

private const val GLITCH_ARTIFACTS_FILTER_SHADER = """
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
    vec2 block = floor(uv * vec2(16.0, 24.0));
    float t = floor(iTime * 8.0);
    float r = rand(block + t);
    vec2 offset = (vec2(rand(block + t + 1.0), rand(block + t + 2.0)) - 0.5) * 0.1 * step(0.85, r);
    vec4 color = texture2D(inputImageTexture, uv + offset);
    if (r > 0.92) {
        color.rgb = floor(color.rgb * 4.0) / 4.0;
    }
    gl_FragColor = color;
}
"""

/**
 * Compression artefacts: random blocks show a shifted part of the picture, some with few colours. Runs on the time it is drawn at (iTime, in seconds).
 */
class GlitchArtifactsFilter : ShaderFilter(0.5f, 0.5f, GLITCH_ARTIFACTS_FILTER_SHADER)
