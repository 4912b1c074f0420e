precision mediump float;
uniform sampler2D uTexture1;
uniform sampler2D uTexture2;
uniform float uMixRatio;
varying vec2 vTextureCoords1;
varying vec2 vTextureCoords2;

void main() {
    gl_FragColor = mix(texture2D(uTexture1, vTextureCoords1), texture2D(uTexture2, vTextureCoords2), uMixRatio);
}
