/*
 * Chains image filters so that each one reads the texture the one before it wrote. Nested groups
 * are flattened into a merged list, and that list alone decides the drawing order and the number
 * of frame buffers: one fewer than the filters, because the last one draws straight to the target
 * bound by the caller. Changing the filters rebuilds the merged list at once. The frame buffers
 * are rebuilt on a size change, or on the next draw when new filters need setting up or the count
 * no longer fits. A timed draw skips filters not active at that time, passing the previous texture
 * on instead.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.gpuimage.filter.animation.CropRect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another: each one but the last draws into a frame buffer that the
 * next one reads. Groups inside the group are flattened into {@link #getMergedFilters()}.
 */
public class FilterGroup extends ImageFilter {
    /**
     * A full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture coordinates in the same vertex order as CUBE, mapping the whole texture onto the
     * quad.
     */
    private static final float[] TEXTURE_NO_ROTATION = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    /** Upside down, for the frame buffers' output. */
    private static final float[] TEXTURE_FLIPPED = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private final Object lock = new Object();
    /**
     * The direct children, groups included. The constructor stores the list it is given as it is,
     * while setFilters stores a copy.
     */
    protected List<ImageFilter> filters;
    /**
     * For example, children [A, group(B, C), D] merge into [A, B, C, D], which needs three frame
     * buffers. The list is replaced, never edited in place.
     */
    protected List<ImageFilter> mergedFilters = new ArrayList<>();
    private boolean maskBlend;
    /**
     * Frame buffer i, and the texture attached to it, receive the output of merged filter i, for
     * each filter but the last.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private final FloatBuffer glTextureFlipBuffer;

    public FilterGroup() {
        this(null);
    }

    public FilterGroup(List<ImageFilter> filters) {
        this.filters = filters == null ? new ArrayList<>() : filters;
        updateMergedFilters();
        glCubeBuffer = floatBuffer(CUBE);
        glTextureBuffer = floatBuffer(TEXTURE_NO_ROTATION);
        glTextureFlipBuffer = floatBuffer(TEXTURE_FLIPPED);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float in native byte order, in direct memory that GL can read.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is rewound so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(ImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        // Rebuilt at once so the next draw sees the new order. A frame-buffer count that no longer
        // fits is caught in onDraw.
        updateMergedFilters();
    }

    public void addFilters(List<? extends ImageFilter> added) {
        if (added == null) {
            return;
        }
        for (ImageFilter filter : added) {
            if (filter != null) {
                filters.add(filter);
            }
        }
        updateMergedFilters();
    }

    public void addChild(ImageFilter filter) {
        addFilter(filter);
    }

    public void addFilter(int index, ImageFilter filter) {
        if (filter == null) {
            return;
        }
        // The index must lie between 0 and the list's size; otherwise List.add throws
        // IndexOutOfBoundsException.
        filters.add(index, filter);
        updateMergedFilters();
    }

    public void removeFilter(ImageFilter filter) {
        // Removes the first element equal to the filter. The merged list is rebuilt only when
        // something was removed.
        if (filter != null && filters.remove(filter)) {
            updateMergedFilters();
        }
    }

    /**
     * Puts a filter in the place of another (set up on the GL thread when the group draws next).
     * Returns false when the old filter is not in the group, so nothing was replaced.
     */
    public boolean replaceFilter(ImageFilter old, ImageFilter replacement) {
        // indexOf finds the first occurrence of the old filter, so only that one is replaced.
        int index = filters == null ? -1 : filters.indexOf(old);
        if (index < 0 || replacement == null) {
            return false;
        }
        filters.set(index, replacement);
        updateMergedFilters();
        return true;
    }

    /** Replaces the group's filters by these, in this order. */
    public void setFilters(List<? extends ImageFilter> filters) {
        this.filters = filters == null ? new ArrayList<>() : new ArrayList<>(filters);
        updateMergedFilters();
    }

    /** Set when the group's layers are mask layers blended over the ones below them. */
    public void setMaskBlend(boolean maskBlend) {
        this.maskBlend = maskBlend;
    }

    public boolean getMaskBlend() {
        return maskBlend;
    }

    /** The lock that callers hold while they change several filters of the group together. */
    public Object getLock() {
        return lock;
    }

    public List<ImageFilter> getFilters() {
        return filters;
    }

    public List<ImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }
        List<ImageFilter> merged = new ArrayList<>();
        for (ImageFilter filter : filters) {
            if (filter instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) filter;
                // Each nested group refreshes its own merged list first, so groups nested deeper
                // are flattened too.
                group.updateMergedFilters();
                merged.addAll(group.getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        // Because a new list is assigned, a draw that took the old list keeps a stable list for
        // its frame.
        mergedFilters = merged;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Only children that are not yet set up are initialized, so calling init again does not
        // rebuild them.
        for (ImageFilter filter : filters) {
            if (!filter.isInitialized()) {
                filter.init();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The group's own frame buffers are freed before its children are destroyed.
        destroyFrameBuffers();
        for (ImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The old buffers are freed before new ones are made at the new size.
        if (frameBuffers != null) {
            destroyFrameBuffers();
        }
        for (ImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // With one merged filter the arrays have length 0 rather than null, so onDraw's length
        // check passes. With no filters they stay null and the group draws nothing.
        if (mergedFilters != null && mergedFilters.size() > 0) {
            int size = mergedFilters.size() - 1;
            frameBuffers = new int[size];
            frameBufferTextures = new int[size];
            for (int i = 0; i < size; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameBufferTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                // The null data only reserves storage: width × height RGBA pixels, to be filled
                // when a filter draws into it.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // Clamping stops samples at the border from wrapping to the opposite edge.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
                // Unbinding leaves the default frame buffer bound, so setup work never redirects a
                // later draw.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // A negative time makes every filter count as active.
        onDraw(textureId, cubeBuffer, textureBuffer, -1L);
    }

    /** Draws each merged filter in turn at the given time; a filter outside its range passes its input on. */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        // Filters set or added after the start are set up here, on the GL thread.
        boolean changed = false;
        // A local copy of the reference keeps the list fixed for the frame even if the filters are
        // changed meanwhile.
        List<ImageFilter> merged = mergedFilters;
        for (ImageFilter filter : merged) {
            if (!filter.isInitialized()) {
                filter.init();
                changed = true;
            }
        }
        int size = merged.size();
        // Buffers are rebuilt when a filter was just set up or their count is wrong. For example,
        // two buffers with four merged filters is a mismatch, and they are rebuilt to three.
        if (changed || (frameBuffers == null ? size > 0 : frameBuffers.length != Math.max(0, size - 1))) {
            onOutputSizeChanged(outputWidth, outputHeight);
        }
        // If the count still does not fit, for example with no filters at all, nothing is drawn
        // this frame.
        if (frameBuffers == null || frameBufferTextures == null || merged == null
                || frameBuffers.length != Math.max(0, size - 1)) {
            return;
        }
        // The texture the next filter reads: first the caller's input, then the latest
        // frame-buffer output.
        int previousTexture = textureId;
        // Counts the filters that wrote into a frame buffer. Until one has, the caller's own quad
        // and texture coordinates are used.
        int drawn = 0;
        for (int i = 0; i < size; i++) {
            ImageFilter filter = merged.get(i);
            boolean isNotLast = i < size - 1;
            // Each filter decides its own active range; a negative time skips the check.
            boolean active = timeMs < 0 || filter.isActiveAt(timeMs);
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
                // Each intermediate buffer starts as transparent black, so nothing from the last
                // frame shows through.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // After the first drawn filter, reads come from frame-buffer textures and use the
            // group's full-screen quad. The last filter gets flipped coordinates when an odd
            // number of buffers was drawn. For example, with two filters both active, the last
            // sees drawn = 1 and is flipped; with three, it sees 2 and is not.
            FloatBuffer cube = drawn == 0 ? cubeBuffer : glCubeBuffer;
            FloatBuffer texture = drawn == 0 ? textureBuffer
                    : (i == size - 1 && drawn % 2 == 1 ? glTextureFlipBuffer : glTextureBuffer);
            // An inactive filter before the last draws nothing and passes its input on. The last
            // filter always draws, so the target is always written.
            if (active || !isNotLast) {
                CropRect crop = filter.getCropRect();
                if (crop != null) {
                    // Only the crop's part of the output is written (left, right, top, bottom as
                    // fractions, measured like gl_FragCoord).
                    float[] rect = crop.getRect(timeMs);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    // glScissor takes x, y, width and height in pixels from the lower-left corner.
                    // For example, on a 1000×500 output the rect {0.25, 0.75, 0.1, 0.9} gives
                    // (250, 50, 500, 400). Math.max keeps a reversed rect from giving a negative
                    // size.
                    GLES20.glScissor(Math.round(rect[0] * outputWidth), Math.round(rect[2] * outputHeight),
                            Math.max(0, Math.round((rect[1] - rect[0]) * outputWidth)),
                            Math.max(0, Math.round((rect[3] - rect[2]) * outputHeight)));
                }
                filter.onDraw(previousTexture, cube, texture, timeMs);
                if (crop != null) {
                    // Switched off straight away so the next filter is not clipped by this crop.
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // Only an active filter's buffer becomes the next input. An inactive one's cleared
                // buffer is passed over.
                previousTexture = active ? frameBufferTextures[i] : previousTexture;
                drawn += active ? 1 : 0;
            }
        }
    }
}
