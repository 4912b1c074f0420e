/*
 * Draws layers from an external OES texture, such as a video frame, with a per-layer animation
 * matrix applied after the group matrix and a per-layer alpha. For each layer, bindItemParams sets
 * u_alpha after the base params. bindItemMatrix resets the layer's matrix, lets its animation
 * update it for the frame time, uploads it, and writes the layer's texture coordinates into the
 * shared texture buffer.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.AnimatedFilterBase;
import com.video.master.gpuimage.filter.animation.GpuLayer;

import java.nio.Buffer;

/**
 * Filter for OES video frames with matrix animation support.
 */
public class OesAnimatedFilter extends ClipGroupBase {

    protected int animMatrixLocation;
    protected int alphaLocation;


    public OesAnimatedFilter() {
        // The fragment shader samples a samplerExternalOES under GL_OES_EGL_image_external, so the
        // input bound to it must be an external OES texture, not a plain 2D one.
        this("attribute vec4 position;\n" + "uniform mat4 u_Matrix;\n" + "attribute vec4 inputTextureCoordinate;\n" + "uniform mat4 u_Animation_Matrix;\n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n" + "{\n" + "    gl_Position = u_Matrix * u_Animation_Matrix * position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}", "#extension GL_OES_EGL_image_external : require\n" + "varying highp vec2 textureCoordinate;\n" + "uniform mediump float u_alpha;\n" + "uniform samplerExternalOES inputImageTexture;\n" + "\n" + "void main()\n" + "{\n" + "  gl_FragColor = u_alpha * texture2D(inputImageTexture, textureCoordinate);\n" + "}");
    }

    public OesAnimatedFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    protected void bindItemParams(GpuLayer layer, long frameTime) {
        super.bindItemParams(layer, frameTime);
        GLES20.glUniform1f(alphaLocation, layer.getAlpha());
    }

    @Override
    protected void bindItemMatrix(GpuLayer layer, long frameTime) {
        AnimatedFilterBase animationItem = layer.getAnimation();
        // Resetting to identity first keeps transforms from building up across frames; a layer
        // without an animation draws with identity.
        layer.resetMatrix();
        if (animationItem != null) {
            animationItem.apply(frameTime, layer);
        }
        GLES20.glUniformMatrix4fv(animMatrixLocation, 1, false, layer.getMatrix(), 0);
        ((Buffer) textureBuffer).clear();
        // The clear above resets the position, so the coordinates are written from index 0.
        textureBuffer.put(layer.getTextureCoords());
    }

    @Override
    public void onInit() {
        super.onInit();
        // Both locations are -1 if the shader lacks the uniform, and uploads to -1 are ignored.
        alphaLocation = GLES20.glGetUniformLocation(glProgId, "u_alpha");
        animMatrixLocation = GLES20.glGetUniformLocation(glProgId, "u_Animation_Matrix");
    }
}
