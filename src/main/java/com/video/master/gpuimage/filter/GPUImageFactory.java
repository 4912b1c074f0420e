package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.SparseIntArray;

import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.util.BitmapTextureUtils;

/**
 * A layer filter whose textures are shared through one cache, keyed by the hash of each layer's
 * source, and the maker of the blend list filters.
 */
public class GPUImageFactory extends AnimatedMatrixFilter {
    /** Texture ids by the hash code of their source (bitmap or file path). */
    public static final SparseIntArray textureCache = new SparseIntArray();

    private boolean asyncLoad;

    public GPUImageFactory() {
        super();
    }

    public GPUImageFactory(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public static BlendListFilter createBlendListFilter() {
        return new BlendListFilter(false);
    }

    public static BlendListFilter createBlendList() {
        return createBlendListFilter();
    }

    /** Nothing to set up ahead: the cache is filled as layers are drawn. */
    public static void ensureInit() {
    }

    /** Frees every cached texture (on the GL thread). */
    public static void releaseSharedResources() {
        synchronized (textureCache) {
            for (int i = 0; i < textureCache.size(); i++) {
                GLES20.glDeleteTextures(1, new int[]{textureCache.valueAt(i)}, 0);
            }
            textureCache.clear();
        }
    }

    public static void releaseAll() {
        releaseSharedResources();
    }

    public static void destroyFilters() {
        releaseSharedResources();
    }

    /** Layers load their pictures when first drawn rather than all at the start. */
    public void setAsyncLoad(boolean asyncLoad) {
        this.asyncLoad = asyncLoad;
    }

    public boolean isAsyncLoad() {
        return asyncLoad;
    }

    public void setAutoRecycle(boolean autoRecycle) {
        this.recycleEnabled = autoRecycle;
    }

    @Override
    protected void loadViewBitmap(GpuLayer layer) {
        if (layer.getTextureId() > 0) {
            return;
        }
        Object source = layer.getSource();
        if (source == null) {
            return;
        }
        int key = source.hashCode();
        synchronized (textureCache) {
            int cached = textureCache.get(key, -1);
            if (cached != -1) {
                layer.setTextureId(cached);
                return;
            }
        }
        int texture = -1;
        if (source instanceof Bitmap) {
            texture = BitmapTextureUtils.createTexture((Bitmap) source, -1, false);
        } else {
            Bitmap decoded = BitmapFactory.decodeFile((String) source);
            if (decoded != null) {
                texture = BitmapTextureUtils.createTexture(decoded, -1, true);
            }
        }
        if (texture != -1) {
            layer.setTextureId(texture);
            synchronized (textureCache) {
                textureCache.put(key, texture);
            }
        }
    }
}
