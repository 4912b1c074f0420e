/*
 * Builds a 3x3 emboss kernel from one strength and hands it to the convolution filter. The kernel
 * is rebuilt on each intensity change and once after init.
 */
package com.video.master.gpuimage.filter;

/**
 * Convolution filter whose 3x3 emboss kernel is scaled by the intensity.
 */
public class EmbossFilter extends ConvolutionFilter {

    private float strength;

    public EmbossFilter() {
        this(1f);
    }

    public EmbossFilter(float strength) {
        this.strength = strength;
    }

    @Override
    public void setIntensity(float strength) {
        this.strength = strength;
        float[] mat = new float[9];
        // Strength 1 gives the rows [-2, -1, 0], [-1, 1, 1], [0, 1, 2]. Strength 0 leaves only the
        // center weight of 1, which returns the image unchanged.
        mat[0] = -2 * strength;
        mat[1] = -strength;
        mat[2] = 0f;
        mat[3] = -strength;
        mat[4] = 1f;
        mat[5] = strength;
        mat[6] = 0f;
        mat[7] = strength;
        mat[8] = 2 * strength;
        setConvolutionKernel(mat);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitAll() {
        super.onInitAll();
        // The constructor only stores the strength; the kernel is first pushed here, after init.
        setIntensity(strength);
    }
}
