/*
 * Draws timed text stickers through the animated matrix filter. addTextBeans turns each bean into
 * a TextLayer with position and size scaled from source to target dimensions, then drops all
 * textures and reseeds the bitmap pool. Binding a layer decodes or reuses its bitmap and uploads
 * it once as a texture, recorded in both the id map and the loaded list. Unbinding sends
 * path-based bitmaps back to the pool and deletes their textures in batches of fifty. Each frame
 * the matrix is rebuilt from offset and rotation and the vertex data is refilled.
 */
package com.video.master.function.edit.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.SparseIntArray;

import com.video.master.function.edit.text.bean.StickerBean;
import com.video.master.gpuimage.BitmapPool;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.util.BitmapTextureUtils;
import com.video.master.utils.BitmapUtils;

import java.nio.Buffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextLayerRenderer extends AnimatedMatrixFilter {

    /**
     * Texture ids of loaded bitmaps, keyed by the texture id.
     */
    private SparseIntArray textureIds = new SparseIntArray();

    /**
     * Layers whose textures are currently loaded and recorded.
     */
    private List<GpuLayer> loadedLayers = new CopyOnWriteArrayList<>();

    /**
     * Layers whose textures are deleted in a batch once enough have accumulated.
     */
    private List<GpuLayer> pendingLayers = new CopyOnWriteArrayList<>();

    /**
     * Deletes every recorded texture, empties the map and marks the loaded layers for reloading;
     * any error is printed rather than thrown.
     */
    private void clearTextures() {
        try {
            for (int i = 0; i < textureIds.size(); i++) {
                // Keys equal values, so reading the value at each key deletes every stored id.
                GLES20.glDeleteTextures(1, new int[]{textureIds.get(textureIds.keyAt(i))}, 0);
            }
            textureIds.clear();
            for (GpuLayer loaded : loadedLayers) {
                // An id of -1 makes bindItemParams treat the layer as unloaded and upload it again
                // on its next bind.
                loaded.setTextureId(-1);
            }
            loadedLayers.clear();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Returns the bean's bitmap, or decodes it from the bean's file path into a pooled bitmap.
     */
    private Bitmap decodeBitmap(StickerBean bean) {
        // A bean without a path carries its own in-memory bitmap, which is returned as it is.
        if (bean.getPath() == null) {
            return bean.getBitmap();
        }
        // A zero or negative bean size yields null, so bindItemParams skips the layer and makes no
        // texture.
        if (bean.getWidth() <= 0 || bean.getHeight() <= 0) {
            return null;
        }
        Point size = BitmapUtils.getImageSize(bean.getPath());
        if (size == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding into a pooled bitmap of the file's pixel size reuses memory, and inBitmap reuse
        // needs a mutable target.
        options.inBitmap = BitmapPool.obtain(size.x, size.y);
        options.inMutable = true;
        return BitmapFactory.decodeFile(bean.getPath(), options);
    }

    @Override
    protected void unbindItemParams(GpuLayer layer, long duration) {
        super.unbindItemParams(layer, duration);
        StickerBean bean = ((TextLayer)layer).getTextBean();
        // Only path-decoded bitmaps go back to the pool; beans that came with their own bitmap
        // keep it and their texture.
        if (bean.getPath() != null) {
            BitmapPool.release(bean.getBitmap());

            pendingLayers.add(layer);
        }

        // For example, after the 50th path-based unbind, each pending layer still holding a
        // texture has it deleted, removed from the map and list, and reset to -1 so it reloads on
        // its next bind.
        if (pendingLayers.size() >= 50) {
            for (GpuLayer pending : pendingLayers) {
                // Layers already cleared, such as by clearTextures, hold -1 and are skipped.
                if (pending.getTextureId() <= 0)
                    continue;
                GLES20.glDeleteTextures(1, new int[]{pending.getTextureId()}, 0);
                textureIds.delete(pending.getTextureId());
                loadedLayers.remove(pending);
                pending.setTextureId(-1);
            }
            pendingLayers.clear();
        }
    }

    @Override
    protected void bindItemParams(GpuLayer layer, long time) {
        super.bindItemParams(layer, time);
        StickerBean bean = ((TextLayer)layer).getTextBean();

        int textureId;
        // An id above zero means the texture is still uploaded, so nothing is decoded again.
        if (layer.getTextureId() > 0) {
            return;
        }
        Bitmap bitmap = decodeBitmap(bean);
        if (bitmap == null)
            return;

        // Kept on the bean so unbindItemParams can hand the bitmap back to the pool.
        bean.setBitmap(bitmap);

        textureId = BitmapTextureUtils.loadTexture(bitmap, -1, false);

        layer.setTextureId(textureId);

        // Recording the id and layer lets clearTextures delete the texture and reset the layer
        // later.
        textureIds.put(textureId, textureId);
        loadedLayers.add(layer);
    }

    @Override
    protected void bindItemTexture(GpuLayer layer, int before, long time) {

    }

    @Override
    protected void bindItemMatrix(GpuLayer layer, long time) {
        TextLayer textLayer = (TextLayer)layer;
        // Resetting first keeps translations and rotations from accumulating across frames.
        layer.resetMatrix();

        Matrix.translateM(layer.getMatrix(), 0, layer.convertX(textLayer.getOffsetX()), layer.convertY(textLayer.getOffsetY()), 0);

        final StickerBean bean = ((TextLayer)layer).getTextBean();
        float rotateDegree = bean.getRotation();
        if ( rotateDegree != 0) {
            // Rotating about negative Z turns positive degrees the opposite way from a rotation
            // about positive Z.
            Matrix.rotateM(layer.getMatrix(), 0, rotateDegree, .0f, .0f, -1f);
        }

        GLES20.glUniformMatrix4fv(animMatrixLocation, 1, false, layer.getMatrix(), 0);
        ((Buffer) matrixBuffer).clear();
        matrixBuffer.put(layer.getVertexData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Textures are deleted after the parent's teardown so no GL texture outlives the renderer.
        clearTextures();
    }

    @Override
    protected void initItem(GpuLayer layer) {

    }

    public void addTextBeans(List<StickerBean> beans) {
        for(StickerBean sourceBean : beans) {
            // Each layer works on its own copy of the bean.
            StickerBean bean = sourceBean.copy();

            TextLayer layer = new TextLayer();

            // The ratio maps source coordinates into target space, e.g. target width 2160 over
            // source 1080 gives 2, so x 100 becomes offset 200 and width 300 becomes 600.
            float widthPercent = bean.getTargetWidth() / bean.getSourceWidth();
            float heightPercent = bean.getTargetHeight() / bean.getSourceHeight();

            layer.setOffsetX(bean.getX() * widthPercent);
            layer.setOffsetY(bean.getY() * heightPercent);

            layer.setStartTime(bean.getStartTime());
            layer.setEndTime(bean.getEndTime());
            layer.setTextBean(bean);

            layer.setScale(1f);  //remove default scaling
            layer.setWidth(bean.getWidth() * widthPercent);
            layer.setHeight(bean.getHeight() * heightPercent);

            addItem(layer);
        }

        // Existing textures are dropped so every layer uploads afresh; the pool is then emptied
        // and seeded with ten 400x400 ARGB_8888 bitmaps for decodeBitmap to reuse.
        clearTextures();
        BitmapPool.clear();
        for (int i = 0; i < 10; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            BitmapPool.release(bitmap);
        }
    }
}
