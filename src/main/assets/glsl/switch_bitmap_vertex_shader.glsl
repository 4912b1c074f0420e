attribute vec4 aVertex;
attribute vec4 aTextureCoords1;
attribute vec4 aTextureCoords2;
uniform mat4 uTexMat1;
uniform mat4 uTexMat2;
varying vec2 vTextureCoords1;
varying vec2 vTextureCoords2;

void main() {
    gl_Position = aVertex;
    vTextureCoords1 = (uTexMat1 * aTextureCoords1).xy;
    vTextureCoords2 = (uTexMat2 * aTextureCoords2).xy;
}
