// Quick paint: the picture smoothed over a 5x5 neighbourhood (uOffset apart), then through the
// 512x512 LUT, mixed with the picture by the intensity.
precision highp float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLut;
uniform vec2 uOffset;
uniform int radius;
uniform float intensity;

vec3 lookup(vec3 color) {
    float blueColor = color.b * 63.0;
    vec2 quad1;
    quad1.y = floor(floor(blueColor) / 8.0);
    quad1.x = floor(blueColor) - (quad1.y * 8.0);
    vec2 quad2;
    quad2.y = floor(ceil(blueColor) / 8.0);
    quad2.x = ceil(blueColor) - (quad2.y * 8.0);
    vec2 texPos1 = quad1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    vec2 texPos2 = quad2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    return mix(texture2D(uLut, texPos1).rgb, texture2D(uLut, texPos2).rgb, fract(blueColor));
}

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * uOffset).rgb;
        }
    }
    vec3 smoothed = sum / 25.0;
    gl_FragColor = vec4(mix(color.rgb, lookup(smoothed), intensity), color.a);
}
