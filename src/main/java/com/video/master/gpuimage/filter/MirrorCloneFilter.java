/*
 * Repeats a regular sampler2D texture in a grid of cloneCount tiles per axis, with the count
 * animated by frame time. onFrameUpdate first lets the base class update, then derives a frame
 * index and uploads the count that ScaleRange gives for it. onInit must run before any update so
 * the uniform location is set, and onInitialized starts the count at 1.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.template.editpage.contract.attach.ScaleRange;

public class MirrorCloneFilter extends AnimatedTextureFilter {
    private int cloneCountLocation = 0;

    public MirrorCloneFilter() {
        super(VERTEX, FRAGMENT);
    }

    @Override
    protected void onFrameUpdate(long frameTime) {
        super.onFrameUpdate(frameTime);
        // Dividing by 40 and truncating means frameTime 1000 gives index 25, and every 40 units of
        // time share one index.
        int frameIndex = (int) (((float) frameTime) / 40f);
        GLES20.glUniform1f(cloneCountLocation, ScaleRange.find(frameIndex).valueAt(frameIndex));
    }

    @Override
    public void onInit() {
        super.onInit();
        this.cloneCountLocation = GLES20.glGetUniformLocation(getProgram(), "cloneCount");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(cloneCountLocation, 1f);
    }

    private static final String VERTEX = "attribute vec4 position;\n" +
            "uniform mat4 u_Matrix;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 u_Animation_Matrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * When cloneCount is fractional the cut tile falls at the 0 edge. With 1.5, the band from x =
     * 0 to about 0.33 shows only source x from 0.5 to 1, while the tile next to x = 1 is whole.
     */
    private static final String FRAGMENT = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float cloneCount;\n" +
            "void main() {\n" +
            "    float coordX = textureCoordinate.x;\n" +
            "    float coordY = textureCoordinate.y;\n" +
            "    float width = 1.0 / cloneCount;\n" +
            "    coordX = 1.0 - mod(1.0 - textureCoordinate.x, width) * cloneCount;\n" +
            "    float height = 1.0 / cloneCount;\n" +
            "    coordY = 1.0 - mod(1.0 - textureCoordinate.y, height) * cloneCount;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, vec2(coordX, coordY));\n" +
            "}";
}
