/*
 * Wraps an ImageFilter behind the GpuFilter interface and forwards each call to it. draw passes
 * the texture and buffers on with an extra argument of 0, resize reports the output size, and both
 * release and destroy call the filter's destroy.
 */
package com.video.master.function.shot;

import camera.core.render.gl.filter.GpuFilter;
import com.video.master.gpuimage.filter.ImageFilter;

import java.nio.FloatBuffer;

/**
 * GPU滤镜适配器：将{@link ImageFilter}包装成GpuFilter接口，方便拍摄业务使用。
 */
class GpuFilterAdapter implements GpuFilter {
    private ImageFilter filter;

    public static GpuFilter wrap(ImageFilter f){
        return new GpuFilterAdapter(f);
    }

    private GpuFilterAdapter(ImageFilter f){
        filter = f;
    }

    @Override
    public void release() {
        filter.destroy();
    }

    @Override
    public void draw(int textureInId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        filter.draw(textureInId, vertexBuffer, textureBuffer, 0);
    }

    @Override
    public void resize(int width, int height) {
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public boolean isBaseType() {
        // True only when the wrapped object's class is exactly ImageFilter; any subclass gives
        // false.
        return filter.getClass() == ImageFilter.class;
    }

    @Override
    public void destroy() {
        filter.destroy();
    }
}
