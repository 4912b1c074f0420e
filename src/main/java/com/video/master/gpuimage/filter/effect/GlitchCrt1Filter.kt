package com.video.master.gpuimage.filter.effect

private const val GLITCH_CRT1_FILTER_SHADER = """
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
    vec2 p = textureCoordinate * 2.0 - 1.0;
    p *= 1.0 + 0.08 * dot(p.yx, p.yx);
    vec2 uv = p * 0.5 + 0.5;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
        return;
    }
    vec4 color = texture2D(inputImageTexture, uv);
    float lines = max(height, 1.0) * 0.5;
    float scan = 0.85 + 0.15 * sin(uv.y * lines * 3.1416);
    float roll = 0.92 + 0.08 * sin((uv.y - iTime * 0.5) * 12.0);
    float vignette = pow(16.0 * uv.x * uv.y * (1.0 - uv.x) * (1.0 - uv.y), 0.25);
    gl_FragColor = vec4(color.rgb * scan * roll * vignette, color.a);
}
"""

/**
 * An old CRT screen: curved picture, scan lines, a rolling bright bar and dark corners. Runs on the time it is drawn at (iTime, in seconds).
 */
class GlitchCrt1Filter : ShaderFilter(0.5f, 0.5f, GLITCH_CRT1_FILTER_SHADER)
