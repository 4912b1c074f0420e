/*
 * Renders a two-pass ball-pen cartoon effect on top of the multi-pass base filter. An edge program
 * first turns two of the base's pass textures into a new texture. The ball-pen program then
 * combines that texture with the base's line texture and a lookup image in its own framebuffer and
 * returns the resulting texture. Init, output-size changes and destroy are forwarded to both
 * programs after the superclass handles them. Intensity is passed on, but the ball-pen program
 * ignores it.
 */
package com.video.master.gpuimage.filter.art.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.art.ArtProgram;
import com.video.master.gpuimage.filter.art.common.ArtMultiPassFilter;
import com.video.master.gpuimage.filter.art.common.EdgeProgram;

/**
 * @ClassName: BallPenFilter 圆珠笔卡通滤镜
 * @Description:
 */
public class BallPenFilter extends ArtMultiPassFilter {
    private final BallPenProgram ballPenProgram = new BallPenProgram();
    private final EdgeProgram edgeFilter = new EdgeProgram();

    @Override
    public void setIntensity(float intensity) {
        ballPenProgram.setIntensity(intensity);
    }


    @Override
    public void onDestroyPrograms() {
        super.onDestroyPrograms();

        ballPenProgram.destroy();
        edgeFilter.destroy();
    }

    /**
     * The edge pass must run first because its output is the first input of the ball-pen pass. The
     * edge output is bound to the image sampler and the base's line texture to the line sampler.
     * The returned id is the ball-pen program's framebuffer texture.
     */
    @Override
    protected int renderToTexture(ArtMultiPassFilter.PassTextures sizeResult) {
        //生成边缘检测纹理
        int lineTexture = edgeFilter
            .render(sizeResult.edgeInputTexture, sizeResult.edgeReferenceTexture, getOutputWidth(), getOutputHeight());
        //主体程序
        return ballPenProgram
            .render(lineTexture, sizeResult.lineTexture, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onInit() {
        super.onInit();

        edgeFilter.init();
        ballPenProgram.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // Both programs receive the new size, and render passes the current output size again when
        // it binds the framebuffer.
        edgeFilter.onOutputSizeChanged(width, height);
        ballPenProgram.onOutputSizeChanged(width, height);
    }

    // ---------------------------------------------------------------------------

    /**
     * 圆珠笔渲染程序类
     */
    private static class BallPenProgram extends ArtProgram {

        /**
         * The decoded lookup bitmap is cached on the program so that a later initParams call can
         * reuse it unless it was recycled.
         */
        private Bitmap lutBitmap;

        //基本
        private int positionLoc;
        private int texCoordLoc;

        //位置偏移
        private int offsetLoc;

        //未指明变量
        private int numLoc;

        //原始纹理采样器
        private int imageLoc;
        //线条纹理采样器
        private int lineLoc;
        //lut纹理采样器
        private int lutLoc;
        //lut纹理

        public BallPenProgram() {
            super(
                "glsl/cartoon_common_vertex_shader.glsl",
                "glsl/art_cartoon_ball_pen.glsl");
        }

        /**
         * 初始化filter的参数以及纹理
         */
        @Override
        protected void initParams() {
            //获取纹理图像
            if (lutBitmap == null || lutBitmap.isRecycled()) {
                // The bitmap is decoded only when it is missing or recycled, but the lut texture
                // below is uploaded again on every initParams call.
                lutBitmap = BitmapFactory
                    .decodeResource(WowApplication.getApplication().getResources(), R.drawable.lut_super_toon);
            }
            lutTexture = com.video.master.gpuimage.util.BitmapTextureUtils.loadTexture(lutBitmap, -1, false);

            // These attribute and uniform names must match the vertex and fragment shader files
            // passed to the constructor; the locations are cached for render.
            positionLoc = getAttribLocation("position");
            texCoordLoc = getAttribLocation("inputTextureCoordinate");

            offsetLoc = getUniformLocation("uOffset");

            imageLoc = getUniformLocation("inputImageTexture");
            lutLoc = getUniformLocation("uLut");

            lineLoc = getUniformLocation("uLine");
            numLoc = getUniformLocation("uNum");
        }

        /**
         * Binds the program's framebuffer at the output size, clears it to transparent black,
         * binds three textures, draws a full quad as a four-vertex triangle strip, then unbinds
         * and returns the framebuffer's texture. The output width and height must be non-zero,
         * because the offset is their reciprocal.
         */
        public int render(int textureId, int lineTexture, int outputWidth, int outputHeight) {
            GLES20.glUseProgram(programId);
            bindFrameBuffer(outputWidth, outputHeight);

            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            //参数传递
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glEnableVertexAttribArray(texCoordLoc);
            // uNum is a fixed constant here, and no setter changes it.
            GLES20.glUniform1f(numLoc, 6.96f);
            // The offset is one texel in texture coordinates; for example, 1080x1920 gives about
            // (0.000926, 0.000521).
            GLES20.glUniform2f(offsetLoc, 1f / outputWidth, 1f / outputHeight);

            // Texture units 2, 3 and 4 are used, and each sampler uniform must receive the same
            // unit index that was activated just before the bind.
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

            // The attribute arrays are disabled after the draw so that the next program's vertex
            // setup does not inherit them.
            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(texCoordLoc);

            //返回最终绘制Frame Buffer中生成的Texture ID
            unbindFrameBuffer();
            return getOutputTexture();
        }

        // 本类不需要强度控制
        public void setIntensity(float intensity) {
        }
    }
}
