/*
 * Base filter for shaders that declare a float time uniform: onDraw keeps the frame time in
 * milliseconds, and beforeDrawArrays writes it in seconds, so 2500 ms becomes 2.5. The caller
 * supplies both shader sources.
 */
package com.video.master.function.template.editpage.contract.attach;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * 带时间戳的滤镜，要使用这个Filter，就必须把时间戳传下来
 */

public class TimeUniformFilter extends ImageFilter {
    private int timeLocation;
    private long timeValue;

    public TimeUniformFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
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
        // If the shader lacks a time uniform the location is -1, and GL ignores the upload in
        // beforeDrawArrays.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
    }
}
