/*
 * Draws a list of layers in one blended pass, using a source factor of ONE and a destination
 * factor of either ONE or ONE_MINUS_SRC_ALPHA. It frees the textures of layers far behind the
 * current index. Visibility uses the inherited rule when time ranges are enabled, and otherwise
 * this class's own start and end times.
 */
package com.video.master.gpuimage.filter;

import android.opengl.GLES20;

import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.gpuimage.filter.animation.GpuLayer;

/**
 * Filter that draws a list of items with blending enabled.
 */
public class BlendListFilter extends GPUImageFactory {

    private boolean timeRangeEnabled;

    public boolean premultipliedBlend = false;


    public BlendListFilter(boolean useTimeRange) {
        setListMode(true);
        timeRangeEnabled = useTimeRange;
    }

    @Override
    protected void drawLayers(long timeMs) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, getBlendDestination());
        boolean drawMaskBase = false;
        for (int index = 0; index < items.size(); index++) {
            GpuLayer layer = items.get(index);
            if (!isItemVisibleAt(layer, timeMs)) {
                renderItem(layer, index, timeMs);
            } else if (!layer.isMaskBase() || !drawMaskBase) {
                drawMaskBase |= layer.isMaskBase();
                drawItemAt(timeMs, layer);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    protected boolean isItemVisibleAt(GpuLayer layer, long timeMs) {
        if (timeRangeEnabled) {
            return super.isItemVisibleAt(layer, timeMs);
        }
        // With checkTime off and time ranges disabled, no layer counts as visible.
        if (checkTime) {
            long[] others = layer.getStartTimes();
            if (others == null) {
                if (layer.getStartTime() == 0 && layer.getEndTime() == 0) {
                    return true;
                }
                // With no start list, a start and end of 0 mean always visible; otherwise the
                // start is inclusive and the end exclusive, so 1000 to 3000 shows at 1000 but not
                // at 3000. With a start list, getEndTimes must be at least as long, since the two
                // are read with the same index.
                return timeMs >= layer.getStartTime() && timeMs < layer.getEndTime();
            }
            for (int n = 0; n < others.length; n++) {
                if (timeMs >= others[n] && timeMs < layer.getEndTimes()[n]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void recycleItem(GpuLayer layer, int index, boolean recycled) {
        boolean freeAll = BaseVideoMaker.lowMemoryMode;
        int step = freeAll ? 1 : 10;
        // A texture is freed when the layer is more than step positions behind currentIndex (step
        // 1 in low-memory mode, else 10), has a texture and a source, and has an index above 4, so
        // the first five layers keep theirs. For example, with currentIndex 20 in normal mode,
        // indexes 5 to 9 are freed. The cache entry is keyed by the source's hashCode.
        if (recycleEnabled && currentIndex - index > step && layer.getTextureId() != -1 && layer.getSource() != null && index > 4) {
            GLES20.glDeleteTextures(1, new int[]{layer.getTextureId()}, 0);
            GPUImageFactory.textureCache.delete(layer.getSource().hashCode());
            layer.setTextureId(-1);
        }
    }

    public int getBlendDestination() {
        // GL_ONE as the destination factor adds colors, while ONE_MINUS_SRC_ALPHA gives ordinary
        // alpha blending for colors already multiplied by their alpha.
        return premultipliedBlend ? GLES20.GL_ONE : GLES20.GL_ONE_MINUS_SRC_ALPHA;
    }
}
