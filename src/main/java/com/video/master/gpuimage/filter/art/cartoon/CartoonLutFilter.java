/*
 * Runs the final pass of the multi-pass cartoon base filter. It colours the source texture through
 * a lookup image and combines it with the base's line texture, using radius 5 and an adjustable
 * intensity, then returns the texture from the program's own framebuffer. The lookup image is
 * chosen once from the constructor argument. Init, size changes and destroy are forwarded to the
 * program after the superclass handles them.
 */
package com.video.master.gpuimage.filter.art.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.art.ArtProgram;
import com.video.master.gpuimage.filter.art.common.ArtMultiPassFilter;

/**
 * @ClassName: CartoonLutFilter   lut漫画
 * @Description: 漫画滤镜的封装
 */
public class CartoonLutFilter extends ArtMultiPassFilter {
    private final LutProgram lutProgram;

    public CartoonLutFilter(int lutType) {
        // The lut type is fixed for the filter's lifetime; only 1 selects the super-toon image,
        // and any other value such as 0 or 2 selects the water-colour image.
        lutProgram = new LutProgram(lutType);
    }

    @Override
    public void setIntensity(float intensity) {
        lutProgram.setIntensity(intensity);
    }

    @Override
    public void onDestroyPrograms() {
        super.onDestroyPrograms();
        lutProgram.destroy();
    }

    @Override
    protected int renderToTexture(ArtMultiPassFilter.PassTextures sizeResult) {
        // The untouched source texture and the base's line texture from the pass results feed the
        // single lookup pass, whose framebuffer texture is the filter's output.
        return lutProgram.render(sizeResult.sourceTexture, sizeResult.lineTexture, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onInit() {
        super.onInit();
        lutProgram.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        lutProgram.onOutputSizeChanged(width, height);
    }

    // --------------------------------------------------------------------------------------------

    private static class LutProgram extends ArtProgram {
        /**
         * The cached bitmap stays valid across re-inits because lutType is never reassigned after
         * construction.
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
        private int intensityLoc;

        //原始纹理采样器
        private int imageLoc;
        //线条纹理采样器
        private int lineLoc;
        //lut纹理采样器
        private int lutLoc;
        //lut纹理

        //lut属性
        private int lutType;

        public LutProgram(int lutType) {
            super(
                "glsl/cartoon_common_vertex_shader.glsl",
                "glsl/art_cartoon_result_with_lut.glsl");
            this.lutType = lutType;
        }

        @Override
        protected void initParams() {
            //获取纹理图像
            if (lutBitmap == null || lutBitmap.isRecycled()) {
                // Only the exact value 1 takes this branch; every other value falls through to the
                // water-colour resource.
                if (lutType == 1) {
                    lutBitmap = BitmapFactory
                        .decodeResource(WowApplication.getApplication().getResources(),
                            R.drawable.lut_super_toon);
                } else {
                    lutBitmap = BitmapFactory
                        .decodeResource(WowApplication.getApplication().getResources(), R.drawable.lut_water_color);
                }
            }
            //创建lut纹理
            lutTexture = com.video.master.gpuimage.util.BitmapTextureUtils.loadTexture(lutBitmap, -1, false);

            //基本变量
            positionLoc = getAttribLocation("position");
            texCoordLoc = getAttribLocation("inputTextureCoordinate");
            //uniform参数
            offsetLoc = getUniformLocation("uOffset");
            // Radius stays at 5 because nothing here changes it; intensity is set through
            // setIntensity.
            radiusLoc = getUniformLocation("radius");
            intensityLoc = getUniformLocation("intensity");

            imageLoc = getUniformLocation("inputImageTexture");
            lutLoc = getUniformLocation("uLut");
            lineLoc = getUniformLocation("uLine");
        }

        /**
         * Binds the framebuffer at the output size, clears it, uploads radius, intensity and a
         * one-texel offset, binds the source, line and lut textures, draws a full-screen triangle
         * strip, then unbinds and returns the framebuffer texture.
         */
        public int render(int textureId, int lineTexture, int outputWidth, int outputHeight) {
            GLES20.glUseProgram(programId);

            bindFrameBuffer(outputWidth, outputHeight);

            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            //参数传递
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glEnableVertexAttribArray(texCoordLoc);

            GLES20.glUniform1i(radiusLoc, radius);
            GLES20.glUniform1f(intensityLoc, intensity);
            // The offset is the reciprocal of the size; for example, 1920x1080 gives about
            // (0.00052, 0.00093). A zero dimension would produce infinity.
            GLES20.glUniform2f(offsetLoc, 1f / outputWidth, 1f / outputHeight);

            // The image uses unit 2, the line texture unit 3 and the lut unit 4, and each sampler
            // uniform must be given the matching index.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(imageLoc, 2);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lineTexture);
            GLES20.glUniform1i(lineLoc, 3);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            GLES20.glUniform1i(lutLoc, 4);

            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

            //绘图
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(texCoordLoc);

            //返回最终绘制Frame Buffer中生成的Texture ID
            unbindFrameBuffer();
            // Unbinding happens before the texture id is returned, so the caller draws to whatever
            // target was bound before.
            return getOutputTexture();
        }

        public void setIntensity(float intensity) {
            // The value is only stored and is uploaded on the next render, with no clamping.
            this.intensity = intensity;
        }
    }
}
