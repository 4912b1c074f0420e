/*
 * Blurs each pixel as the equal-weight average of 15 samples: the pixel itself and 14 points
 * evenly spaced on a ring whose radius grows with the progress uniform. setIntensity uploads
 * progress directly. With a progress listener attached, each draw first calls the listener with
 * the frame time and then uploads the intensity field as progress, so progress follows that field
 * as it stands after the listener returns. onOutputSizeChanged supplies the output size for the
 * pixel step and resets progress to 1.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.FrameListener;

import java.nio.FloatBuffer;

/**
 * Blurs the image by averaging samples taken on a circle around each pixel.
 */
public class RadialBlurFilter extends ImageFilter {

    /**
     * When set, it is called with each frame's time at the start of draw.
     */
    private FrameListener progressListener;
    private int iResolutionLocation;
    private int progressLocation;


    public RadialBlurFilter() {
        // The ring radius is 0.66 * 4 * 2 = 5.28 pixel steps times progress on each axis. At
        // 1080x1920 and progress 1, that is about 0.0049 across and 0.00275 down in texture units.
        // The angles are 2π/14 * (k + 1/7) for k from 0 to 13, and the output alpha is forced to
        // 1.
        super("attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" + " \n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n" + "{\n" + "    gl_Position = position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}", "precision mediump float;\n" + "varying vec2 textureCoordinate;\n" + "uniform sampler2D inputImageTexture;\n" + "\n" + "uniform vec2 iResolution;\n" + "\n" + "uniform float progress;\n" + "\n" + "vec2 Circle(float Start, float Points, float Point)\n" + "{\n" + "\tfloat Rad = (3.141592 * 2.0 * (1.0 / Points)) * (Point + Start);\n" + "\treturn vec2(sin(Rad), cos(Rad));\n" + "}\n" + "\n" + "void mainImage( out vec4 fragColor, in vec2 fragCoord )\n" + "{\n" + "\tvec2 uv = fragCoord.xy;\n" + "    vec2 pixelOffset = 1.0 / iResolution.xy;\n" + "    \n" + "    float Start = 2.0 / 14.0;\n" + "\tvec2 Scale = 0.66 * 4.0 * 2.0 * pixelOffset.xy * progress;\n" + "    \n" + "    vec3 N0 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 0.0) * Scale).rgb;\n" + "    vec3 N1 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 1.0) * Scale).rgb;\n" + "    vec3 N2 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 2.0) * Scale).rgb;\n" + "    vec3 N3 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 3.0) * Scale).rgb;\n" + "    vec3 N4 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 4.0) * Scale).rgb;\n" + "    vec3 N5 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 5.0) * Scale).rgb;\n" + "    vec3 N6 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 6.0) * Scale).rgb;\n" + "    vec3 N7 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 7.0) * Scale).rgb;\n" + "    vec3 N8 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 8.0) * Scale).rgb;\n" + "    vec3 N9 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 9.0) * Scale).rgb;\n" + "    vec3 N10 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 10.0) * Scale).rgb;\n" + "    vec3 N11 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 11.0) * Scale).rgb;\n" + "    vec3 N12 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 12.0) * Scale).rgb;\n" + "    vec3 N13 = texture2D(inputImageTexture, uv + Circle(Start, 14.0, 13.0) * Scale).rgb;\n" + "    vec3 N14 = texture2D(inputImageTexture, uv).rgb;\n" + "    float W = 1.0 / 15.0;\n" + "    vec3 color = vec3(0,0,0);\n" + "    color.rgb = \n" + "       (N0 * W) +\n" + "       (N1 * W) +\n" + "       (N2 * W) +\n" + "       (N3 * W) +\n" + "       (N4 * W) +\n" + "       (N5 * W) +\n" + "       (N6 * W) +\n" + "       (N7 * W) +\n" + "       (N8 * W) +\n" + "       (N9 * W) +\n" + "       (N10 * W) +\n" + "       (N11 * W) +\n" + "       (N12 * W) +\n" + "       (N13 * W) +\n" + "       (N14 * W);\n" + "\n" + "    fragColor = vec4(color.rgb,1.0);\n" + "}\n" + "void main() {\n" + "    mainImage(gl_FragColor, textureCoordinate);\n" + "}");
    }


    @Override
    public void setIntensity(float value) {
        super.setIntensity(value);
        // The value reaches the shader here and is also passed to the base setIntensity.
        setFloat(progressLocation, value);
    }

    public void setProgressListener(FrameListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setBaseProgress(float value) {
        // Only the base setIntensity runs, so progress is not uploaded here; a draw with a
        // listener uploads the intensity field.
        super.setIntensity(value);
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long frameTime) {
        if (progressListener != null) {
            progressListener.onFrame(frameTime);
            setFloat(progressLocation, intensity);
        }
        super.draw(textureId, cubeBuffer, textureBuffer, frameTime);
        // iResolution is set again after each draw from the current output size.
        setFloatVec2(iResolutionLocation, new float[]{outputWidth, outputHeight});
    }


    @Override
    public void onInit() {
        super.onInit();
        iResolutionLocation = GLES20.glGetUniformLocation(glProgId, "iResolution");
        progressLocation = GLES20.glGetUniformLocation(glProgId, "progress");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A size change resets progress to 1 whatever the intensity is, and it stays at 1 until
        // the next setIntensity or a draw with a listener.
        setFloatVec2(iResolutionLocation, new float[]{outputWidth, outputHeight});
        setFloat(progressLocation, 1f);
    }
}
