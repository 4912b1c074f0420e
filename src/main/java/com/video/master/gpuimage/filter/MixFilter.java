/*
 * Finds edges with a 3 by 3 Sobel kernel over the red channel only. It reads the eight neighbour
 * coordinates as varyings, which must come under these exact names from the vertex shader the
 * parent class supplies. The edge magnitude is scaled by edgeStrength and written as grey with
 * full alpha. setMix only forwards to the parent's line width. setParam stores the strength and
 * queues it as a uniform, which is sent again once the program is set up.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.effect.ParamFilter;

/**
 * Sobel edge detection: light lines where the brightness changes, on black. The mix sets how far
 * apart the pixels compared are (in output pixels) and the parameter scales the edge strength.
 */
public class MixFilter extends NeighbourFilter implements ParamFilter {
    /**
     * Example: at a vertical step from black on the left to white on the right, v = 1 + 2 + 1 = 4
     * and h = 0. With strength 1 the magnitude is 4 and shows as white. In a flat area both sums
     * are 0, which gives black.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float edgeStrength;\n" +
            "void main() {\n" +
            "    float bottomLeftIntensity = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;\n" +
            "    float topRightIntensity = texture2D(inputImageTexture, topRightTextureCoordinate).r;\n" +
            "    float topLeftIntensity = texture2D(inputImageTexture, topLeftTextureCoordinate).r;\n" +
            "    float bottomRightIntensity = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;\n" +
            "    float leftIntensity = texture2D(inputImageTexture, leftTextureCoordinate).r;\n" +
            "    float rightIntensity = texture2D(inputImageTexture, rightTextureCoordinate).r;\n" +
            "    float bottomIntensity = texture2D(inputImageTexture, bottomTextureCoordinate).r;\n" +
            "    float topIntensity = texture2D(inputImageTexture, topTextureCoordinate).r;\n" +
            "    float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "    float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "    float mag = length(vec2(h, v)) * edgeStrength;\n" +
            "    gl_FragColor = vec4(vec3(mag), 1.0);\n" +
            "}";

    private int edgeStrengthLocation;
    private float edgeStrength = 1f;

    public MixFilter() {
        super(FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        edgeStrengthLocation = GLES20.glGetUniformLocation(glProgId, "edgeStrength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Resends the stored strength, default 1, now that onInit has read edgeStrengthLocation.
        setParam(edgeStrength);
    }

    public void setMix(float lineWidth) {
        setLineWidth(lineWidth);
    }

    @Override
    public void setParam(float edgeStrength) {
        this.edgeStrength = edgeStrength;
        setFloat(edgeStrengthLocation, edgeStrength);
    }
}
