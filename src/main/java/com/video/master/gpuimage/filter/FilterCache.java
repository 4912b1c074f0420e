package com.video.master.gpuimage.filter;

/**
 * The textures that theme filters share; cleared (on the GL thread) when no theme is applied.
 */
public final class FilterCache {

    private FilterCache() {
    }

    public static void clear() {
        GPUImageFactory.releaseSharedResources();
    }
}
