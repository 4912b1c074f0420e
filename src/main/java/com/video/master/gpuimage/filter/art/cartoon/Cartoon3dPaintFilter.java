/*
 * Applies a single-pass 3D paint cartoon effect by drawing the input texture through a program
 * that also samples a lookup image, using a fixed radius of 5 and an adjustable intensity. Unlike
 * the multi-pass programs, Paint3dProgram binds no framebuffer, so it draws into whatever target
 * is bound when onDraw runs. Its constructor already calls createProgram, so creating this filter
 * also creates the GL program.
 */
package com.video.master.gpuimage.filter.art.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.art.ArtProgram;
import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.nio.FloatBuffer;

/**
 * @ClassName: Cartoon3dPaintFilter
 * @Description: 3d速绘卡通滤镜
 */
public class Cartoon3dPaintFilter extends ImageFilter {
    /**
     * The field initialiser constructs the program, and with it the shader program, when the
     * filter object itself is constructed.
     */
    private final Paint3dProgram paintProgram = new Paint3dProgram();

    @Override
    public void setIntensity(float intensity) {
        paintProgram.setIntensity(intensity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paintProgram.destroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        // The given cube and texture buffers are ignored; the program draws with its own
        // cubeBuffer and textureBuffer.
        paintProgram.render(textureId, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onInit() {
        super.onInit();
        paintProgram.init();
    }

    public static class Paint3dProgram extends ArtProgram {

        /**
         * The lookup bitmap is cached so that repeated initParams calls decode the resource only
         * once unless it has been recycled.
         */
        private Bitmap lutBitmap;
        //基本
        private int positionLoc;
        private int texCoordLoc;

        //位置偏移
        private int offsetLoc;
        //半径
        private int radius = 5;
        private int radiusLoc;
        //合成强度
        private float intensity = 1f;
        /**
         * The intensity defaults to 1 and is uploaded on every render, so a setIntensity call
         * takes effect on the next frame.
         */
        private int intensityLoc;

        //原始纹理采样器
        private int imageLoc;
        //lut纹理采样器
        private int lutLoc;
        //lut纹理

        public Paint3dProgram() {
            super(
                "glsl/cartoon_common_vertex_shader.glsl",
                "glsl/art_cartoon_3d_paint.glsl");
            createProgram();  //创建着色器程序
        }

        /**
         * 初始化filter的参数以及纹理
         */
        @Override
        protected void initParams() {
            //获取纹理图像，主要是lut纹理
            if (lutBitmap == null || lutBitmap.isRecycled()) {
                lutBitmap = BitmapFactory
                    .decodeResource(WowApplication.getApplication().getResources(), R.drawable.lut_3d_paint);
            }
            // A new lut texture is created from the cached bitmap on each initParams call.
            lutTexture = BitmapTextureUtils.loadTexture(lutBitmap, -1, false);

            positionLoc = getAttribLocation("position");
            texCoordLoc = getAttribLocation("inputTextureCoordinate");

            offsetLoc = getUniformLocation("uOffset");
            radiusLoc = getUniformLocation("radius");
            intensityLoc = getUniformLocation("intensity");

            imageLoc = getUniformLocation("inputImageTexture");
            lutLoc = getUniformLocation("uLut");
        }

        /**
         * Draws straight into the currently bound target after clearing it to transparent black,
         * and returns nothing. The caller owns the render target.
         */
        public void render(int textureId, int outputWidth, int outputHeight) {
            GLES20.glUseProgram(programId);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            //参数传递
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glEnableVertexAttribArray(texCoordLoc);

            GLES20.glUniform1i(radiusLoc, radius);
            GLES20.glUniform1f(intensityLoc, intensity);
            // Same one-texel step as the other programs; for example, 720x1280 gives about
            // (0.00139, 0.00078).
            GLES20.glUniform2f(offsetLoc, 1f / outputWidth, 1f / outputHeight);

            // Only units 2 and 4 are used here; the sampler uniforms receive the same indices that
            // were activated.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(imageLoc, 2);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glUniform1i(lutLoc, 4);

            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

            //绘图
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(texCoordLoc);
        }

        public void setIntensity(float intensity) {
            // The value is stored without a range check and is read only at the next render.
            this.intensity = intensity;
        }
    }

}
