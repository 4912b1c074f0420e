// Ball pen: the picture's brightness in uNum steps, coloured through the first row of the LUT
// picture, with the outlines of uLine drawn over it.
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D uLine;
uniform sampler2D uLut;
uniform float uNum;
uniform vec2 uOffset;

void main() {
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float luminance = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    float level = floor(luminance * uNum + 0.5) / uNum;
    vec3 ink = texture2D(uLut, vec2(clamp(level, 0.0, 1.0), 0.5)).rgb;
    float line = dot(texture2D(uLine, textureCoordinate).rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(ink * line, color.a);
}
