/*
 * Draws an external OES texture repeated in a grid of cloneCount tiles per axis, with the count
 * animated over time. Each draw turns the frame time into an index and looks up the count for that
 * index through ScaleRange. The count is uploaded before the base class draws. onInit must run
 * first so the uniform location exists, and onInitialized starts the count at 1.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.function.template.editpage.contract.attach.ScaleRange;

public class MirrorCloneExternalFilter extends OesAnimatedFilter {
    private int cloneCountLocation = 0;

    public MirrorCloneExternalFilter() {
        super(VERTEX, FRAGMENT);
    }

    @Override
    protected void onPreDraw(int textureId, long frameTime) {
        // frameTime is divided by 40 and truncated, so frameTime 1000 gives index 25 and every 40
        // units of time share one index.
        int frameIndex = (int) (((float) frameTime) / 40.0f);
        GLES20.glUniform1f(cloneCountLocation, ScaleRange.find(frameIndex).valueAt(frameIndex));
        super.onPreDraw(textureId, frameTime);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.cloneCountLocation = GLES20.glGetUniformLocation(getProgram(), "cloneCount");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // With cloneCount 1 the fragment mapping leaves each coordinate as it is, except 0, which
        // wraps to 1.
        setFloat(this.cloneCountLocation, 1.0F);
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
     * Measuring from 1 - x puts whole tiles against the x = 1 and y = 1 edges. With cloneCount 2,
     * x = 0.1 maps to 1 - mod(0.9, 0.5) * 2 = 0.2, and x = 0.6 maps to 0.2 as well.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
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
