// Darkens the reference where the input's brightness changes (Sobel edge strength).
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uReference;
uniform vec2 uOffset;

float lum(vec2 offset) {
    return dot(texture2D(inputImageTexture, textureCoordinate + offset * uOffset).rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    float h = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(0.0, -1.0)) - lum(vec2(1.0, -1.0))
            + lum(vec2(-1.0, 1.0)) + 2.0 * lum(vec2(0.0, 1.0)) + lum(vec2(1.0, 1.0));
    float v = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(-1.0, 0.0)) - lum(vec2(-1.0, 1.0))
            + lum(vec2(1.0, -1.0)) + 2.0 * lum(vec2(1.0, 0.0)) + lum(vec2(1.0, 1.0));
    float edge = clamp(length(vec2(h, v)) * 2.0, 0.0, 1.0);
    vec4 reference = texture2D(uReference, textureCoordinate);
    gl_FragColor = vec4(reference.rgb * (1.0 - edge), reference.a);
}
