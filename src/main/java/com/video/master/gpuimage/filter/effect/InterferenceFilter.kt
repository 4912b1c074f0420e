package com.video.master.gpuimage.filter.effect

private const val INTERFERENCE_FILTER_SHADER = """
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
    float bar = sin((uv.y + iTime * 0.5) * 30.0);
    uv.x += step(0.95, bar) * 0.02 * sin(iTime * 40.0);
    vec4 color = texture2D(inputImageTexture, uv);
    float noise = rand(uv + fract(iTime));
    vec3 rgb = mix(color.rgb, vec3(noise), 0.15) * (0.9 + 0.1 * bar);
    gl_FragColor = vec4(rgb, color.a);
}
"""

/**
 * TV interference: rolling bars that tear the rows they cross, and snow. Runs on the time it is drawn at (iTime, in seconds).
 */
class InterferenceFilter : ShaderFilter(0.5f, 0.5f, INTERFERENCE_FILTER_SHADER)
