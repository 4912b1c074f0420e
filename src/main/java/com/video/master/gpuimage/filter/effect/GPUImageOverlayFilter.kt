package com.video.master.gpuimage.filter.effect

private const val G_P_U_IMAGE_OVERLAY_FILTER_SHADER = """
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
    float s = 1.0 + 0.08 * (0.5 + 0.5 * sin(iTime * 4.0));
    vec4 base = texture2D(inputImageTexture, uv);
    vec4 over = texture2D(inputImageTexture, (uv - 0.5) / s + 0.5);
    vec3 low = 2.0 * base.rgb * over.rgb;
    vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - over.rgb);
    gl_FragColor = vec4(mix(low, high, step(0.5, base.rgb)), base.a);
}
"""

/**
 * An illusion: a slightly bigger, pulsing copy of the picture is laid over it in overlay blend. Runs on the time it is drawn at (iTime, in seconds).
 */
class GPUImageOverlayFilter : ShaderFilter(0.5f, 0.5f, G_P_U_IMAGE_OVERLAY_FILTER_SHADER)
