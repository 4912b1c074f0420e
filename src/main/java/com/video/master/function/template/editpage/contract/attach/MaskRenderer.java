/*
 * Replaces the normal textured draw with a MaskDrawer pass whenever a mask config is supplied, and
 * otherwise draws through the superclass. The drawer is built in onInit from the superclass's
 * shader locations and laid out again on every output size change.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.video.master.function.template.entity.MaskFrameConfig;
import com.video.master.gpuimage.filter.AnimatedTextureFilter;

import java.nio.FloatBuffer;

public class MaskRenderer extends AnimatedTextureFilter {
    private final float[] identityMatrix = new float[16];
    @Nullable
    private final MaskFrameConfig config;
    private MaskDrawer maskDrawer;

    public MaskRenderer(@Nullable MaskFrameConfig config) {
        this.config = config;
        // 这个矩阵啥都不变
        Matrix.setIdentityM(identityMatrix, 0);
    }

    @Override
    protected void onDrawFrame(long relativeTime, FloatBuffer vertexBuf, FloatBuffer textureBuf) {
        if (maskDrawer == null) {
            super.onDrawFrame(relativeTime, vertexBuf, textureBuf);
        } else {
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            // Sets the filter matrix to identity for the mask quad and restores matrix afterwards,
            // so only the drawer's own transform places the mask.
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, identityMatrix, 0);
            maskDrawer.drawMask(relativeTime, vertexBuf, textureBuf);
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (config != null)
            maskDrawer = new MaskDrawer(positionLocation, texCoordLocation, textureLocation, animationMatrixLocation, config);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // flipY is false, so the mask gets no aspect stretch and scaleX keeps its current value.
        if (maskDrawer != null) this.maskDrawer.setSize(width, height, false);
    }
}
