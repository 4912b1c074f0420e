/*
 * Passes the frame time in seconds to a fragment shader. Between 3.84 s and 4.16 s the shader
 * samples the input as a wrapped grid whose tiles grow back to the full image, and outside that
 * window it copies the input unchanged. onDraw stores the time, and beforeDrawArrays writes the
 * uniform during the superclass draw.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * 在 3.84s - 4.16s 之间从九宫格平铺过渡回正常画面的滤镜
 */

public class TileZoomFilter extends ImageFilter {
    private int timeLocation;
    private long timeValue;

    public TileZoomFilter() {
        // At 3.84 s progress is 1 and center is 1/3, so coordinates are scaled by 3 and wrapped
        // into a 3x3 grid. At 4.0 s center is 1/6 and the scale is 1.5. As time nears 4.16 s
        // center reaches 0 and the whole image shows.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}"
                , "precision highp float;\n" +
                "precision highp int;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture; //原图\n" +
                "uniform float time; //时间戳\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    \n" +
                "    if(time >= 3.84 && time < 4.16) {\n" +
                "        //正常 -> 九分 动画\n" +
                "        float progress = 1.0 - (time - 3.84) / 0.32;\n" +
                "        float center = (1.0 / 3.0) * progress;\n" +
                "        gl_FragColor = texture2D(inputImageTexture, mod((textureCoordinate - center) * (1.0 / (1.0 - 2.0 * center)), 1.0));\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                "    }" +
                "}\n");
    }

    @Override // 时间戳要传递给GPU
    public void onDraw(int textureId, FloatBuffer vertex, FloatBuffer texture, long timeInMills) {
        timeValue = timeInMills; // 保存到类中，以便下面使用
        // 这个调用会把时间戳传递给GPU
        super.onDraw(textureId, vertex, texture, timeInMills);
    }

    @Override // 把当前的时间戳写入 time uniform
    protected void beforeDrawArrays(FloatBuffer vertexBuf) {
        super.beforeDrawArrays(vertexBuf);
        // 时间戳换算成秒
        GLES20.glUniform1f(timeLocation, timeValue / 1000.0f);
    }

    @Override // 容器 初始化的时候才用的
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit has linked the program.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
    }

}
