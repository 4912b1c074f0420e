package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

/**
 * A filter whose shader reads each pixel's 3x3 neighbourhood, a step apart that is one output
 * pixel times the line width.
 */
abstract class NeighbourFilter extends ImageFilter {
    private int texelWidthLocation;
    private int texelHeightLocation;
    private float lineWidth = 1f;

    NeighbourFilter(String fragmentShader) {
        super(ConvolutionFilter.VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthLocation = GLES20.glGetUniformLocation(glProgId, "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(glProgId, "texelHeight");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        sendTexelSize();
    }

    /** The step between the pixels read, in output pixels. */
    protected void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        sendTexelSize();
    }

    private void sendTexelSize() {
        if (outputWidth > 0 && outputHeight > 0) {
            setFloat(texelWidthLocation, lineWidth / outputWidth);
            setFloat(texelHeightLocation, lineWidth / outputHeight);
        }
    }
}
