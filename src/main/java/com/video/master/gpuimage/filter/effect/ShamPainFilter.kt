package com.video.master.gpuimage.filter.effect

private const val SHAM_PAIN_FILTER_SHADER = """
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
    float t = floor(iTime * 15.0);
    vec2 shake = (vec2(rand(vec2(t, 1.0)), rand(vec2(t, 2.0))) - 0.5) * 0.04;
    vec4 color = texture2D(inputImageTexture, uv);
    vec4 ghost = texture2D(inputImageTexture, uv + shake);
    gl_FragColor = vec4(mix(color.rgb, ghost.rgb, 0.5), color.a);
}
"""

/**
 * A shaking double image: a jittered copy is blended half over the picture. Runs on the time it is drawn at (iTime, in seconds).
 */
class ShamPainFilter : ShaderFilter(0.5f, 0.5f, SHAM_PAIN_FILTER_SHADER)
