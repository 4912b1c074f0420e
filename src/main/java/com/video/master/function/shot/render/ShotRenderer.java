/*
 * Runs every filter of an assigned FilterGroup over one input texture into an offscreen
 * framebuffer and returns that framebuffer's texture. setFilterGroup only marks the group for
 * setup. The next drawFrame initializes the group, sizes it and the framebuffer to the current
 * output size, and captures both texture ids, which later frames reuse. release tears down the
 * group and the framebuffer.
 */
package com.video.master.function.shot.render;

import android.opengl.GLES20;

import com.cgfay.media.camera.render.RenderFilter;
import com.cgfay.media.opengl.util.TextureCoords;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.MaskFrameFilter;
import com.video.master.gpuimage.util.TextureCoordUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import common.graphics.opengl.render.buffer.FrameBufferObject;

public class ShotRenderer extends RenderFilter {
    /**
     * Four clip-space corners in bottom-left, bottom-right, top-left, top-right order, covering
     * the whole viewport.
     */
    protected static final float[] vertexCoords = new float[] {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    private boolean needsInit = true;
    private FrameBufferObject frameBuffer;

    private FilterGroup filterGroup;

    public ShotRenderer() {

        frameBuffer = new FrameBufferObject();

        // A direct, native-order buffer of 4 bytes per float so GL can read it; rewinding to
        // position 0 makes reads start at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureCoordUtil.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureCoords.NO_ROTATION).position(0);
    }

    @Override
    public void release() {
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        frameBuffer.release();
    }

    @Override
    public int drawFrame(int textureId, int secondTextureId) {
        if (filterGroup == null) {
            // Without a group nothing is drawn, and -1 is returned in place of a texture id.
            return -1;
        }

        if (needsInit) {
            filterGroup.init();
            filterGroup.setTimeRange(0L, 100000L);
            filterGroup.onOutputSizeChanged(outputWidth, outputHeight);
            needsInit = false;
            // The framebuffer and the group's output size are set only during this one-time setup,
            // so a new output size takes effect only after setFilterGroup is called again.
            frameBuffer.create(outputWidth, outputHeight);

            // Texture ids are captured only here, so ids passed to later calls are ignored until
            // the group is marked for setup again.
            primaryTextureId = textureId;
            secondaryTextureId = secondTextureId;
        }

        // Mask filters take the first texture while visible, otherwise the second one
        for (ImageFilter filter : filterGroup.getFilters()) {
            if (filter instanceof MaskFrameFilter) {
                MaskFrameFilter maskFrameFilter = (MaskFrameFilter) filter;
                if (maskFrameFilter.isVisible()) {
                    maskFrameFilter.setTextureId(primaryTextureId);
                } else {
                    maskFrameFilter.setTextureId(secondaryTextureId);
                }
            }
        }

        frameBuffer.bind();
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Each filter draws into the same bound framebuffer, in group order, using the captured
        // primary texture and the fixed 40L value.
        for (ImageFilter filter : filterGroup.getFilters()) {
            filter.draw(primaryTextureId, vertexBuffer, textureBuffer, 40L);
        }
        return frameBuffer.unbindAndGetTexture();
    }

    public void setFilterGroup(FilterGroup group) {
        filterGroup = group;
        // Forces the next drawFrame to set up this group and recreate the framebuffer before
        // drawing.
        needsInit = true;
    }

}
