// Cartoon colours: the picture through the 512x512 LUT (64 squares of 64x64), its outlines from
// uLine drawn over, mixed with the picture by the intensity.
precision highp float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;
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
    float line = dot(texture2D(uLine, textureCoordinate).rgb, vec3(0.299, 0.587, 0.114))
            / max(dot(color.rgb, vec3(0.299, 0.587, 0.114)), 0.001);
    vec3 cartoon = lookup(color.rgb) * clamp(line, 0.0, 1.0);
    gl_FragColor = vec4(mix(color.rgb, cartoon, intensity), color.a);
}
