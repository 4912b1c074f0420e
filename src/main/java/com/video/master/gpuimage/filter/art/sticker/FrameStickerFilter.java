/*
 * Plays a folder of image frames as a looping sticker over the video by giving each frame layer
 * its own repeating visible windows. The constructor reads the config, picks the blend destination
 * and frame rate, and builds one layer per valid file at the first frame's size. It also records
 * each path hash in a static set shared by every instance. onInit spreads the layers over the
 * trimmed duration, and onOutputSizeChanged scales each layer to cover the view. deleteOwnTextures
 * frees the cached textures whose keys are in that set.
 */
package com.video.master.gpuimage.filter.art.sticker;

import android.graphics.Point;
import android.opengl.GLES20;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.artfilter.ArtFilterConfig;
import com.video.master.function.edit.text.bean.FrameFolderFile;
import com.video.master.gpuimage.filter.BlendListFilter;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.filter.art.ArtStickerConfigBean;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: FrameStickerFilter
 * @Description: 序列图滤镜的封装
 */
public class FrameStickerFilter extends BlendListFilter {
    
    // 序列帧路径的hashCode，对应纹理缓存中的key
    private static Set<Integer> frameTextureIds = new HashSet<>();
    
    private ArtFilterConfig config;
    private ArtStickerConfigBean stickerConfig;
    private float intensity;
    private int blendFunc;
    private int frameRate; // 序列图帧率
    
    public FrameStickerFilter(ArtFilterConfig config) {
        super(true);
        this.config = config;
        this.stickerConfig = config.getResourceExtractor().getStickerConfig();
        this.intensity = config.getIntensity();
        if (stickerConfig.blendMode == 0) {
            // blendMode 0 gives additive blending with GL_ONE; any other mode blends over the
            // destination using GL_ONE_MINUS_SRC_ALPHA.
            blendFunc = GLES20.GL_ONE;
        } else {
            blendFunc = GLES20.GL_ONE_MINUS_SRC_ALPHA;
        }
        // An imageFPS of zero or less falls back to 30; for example, 25 gives a 40 ms interval in
        // onInit.
        frameRate = stickerConfig.imageFPS <= 0 ? 30 : stickerConfig.imageFPS;
        loadFrames();
    }
    
    /**
     * Keys are collected first and deleted afterwards, because deleting by index while looping
     * would shift later entries and skip some of them. The key set itself is left as it is.
     */
    public static void deleteOwnTextures() {
        List<Integer> toRemoveKeys = new ArrayList<>();
        for (int i = 0; i < GPUImageFactory.textureCache.size(); i++) {
            int key = GPUImageFactory.textureCache.keyAt(i);
            if (frameTextureIds.contains(key)) {
                GLES20.glDeleteTextures(1, new int[]{GPUImageFactory.textureCache.get(key)}, 0);
                toRemoveKeys.add(key);
            }
        }
        // 移除已删除的key
        for (Integer key : toRemoveKeys) {
            GPUImageFactory.textureCache.delete(key);
        }
    }
    
    private void loadFrames() {
        String folderPath = config.getDownloadFolderPath();
        FrameFolderFile folderFile = new FrameFolderFile(folderPath);
        FrameFolderFile[] files = folderFile.listFiles();
        // An empty or unreadable folder leaves the filter with no layers, so onInit and
        // setIntensity loop over nothing.
        if (files == null || files.length == 0) {
            return;
        }
        // 获取frame的原始大小
        Point point = BitmapUtils.getImageSize(files[0].getPath());
        // Every frame takes its size from the first file, so frames of other sizes are scaled to
        // it.
        if (point == null) {
            return;
        }
        // 创建动画frames
        List<GpuLayer> frames = new ArrayList<>();
        for (FrameFolderFile file : files) {
            // Files whose order is invalid are skipped and do not add a key to the texture set.
            if (file.isOrderInvalid()) {
                String msg = "file skip:" + file.toString();
                continue;
            }
            String path = file.getAbsolutePath();
            GpuLayer sticker = new GpuLayer();
            sticker.setWidth(point.x);
            sticker.setHeight(point.y);
            sticker.setSourceWidth(point.x);
            sticker.setSourceHeight(point.y);
            sticker.setImagePath(path);
            sticker.setScale(1f);
            sticker.setOpacity(intensity);
            frames.add(sticker);
            // The hash of the absolute path is the key under which the frame's texture is cached,
            // which lets deleteOwnTextures find it later.
            frameTextureIds.add(path.hashCode());
        }
        setLayers(frames);
    }
    
    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Every frame layer gets the new opacity, so the sticker fades as one unit.
        for(GpuLayer sticker: getLayers()) {
            sticker.setOpacity(intensity);
        }
    }
    
    @Override
    public int getBlendDestination() {
        return blendFunc;
    }
    
    @Override
    public void onInit() {
        super.onInit();
        // Integer division is used, so 30 fps gives 33 ms. Any rate above 1000 gives 0, which
        // makes imageInterval 0 and triggers the early return.
        int interval = 1000 / frameRate;
        long durationMs = VideoEditDataManager.getInstance().sumTrimmedLength();
        // One cycle lasts imageQueueCount frames. If it is zero, the layers get no start or end
        // times.
        int imageInterval = stickerConfig.imageQueueCount * interval;
        if (imageInterval == 0) {
            return;
        }
        long beginMs = 0L;
        // Layer k starts at k*interval and repeats every cycle. For example, with an interval of
        // 33 and a queue count of 3, layer 0 shows at [0,33) and [99,132), and layer 1 shows at
        // [33,66) and [132,165). This continues up to the trimmed duration.
        for (GpuLayer sticker : getLayers()) {
            long nextBeginMs = beginMs + interval;
            // 计算各动画的开始/结束时间点，存成list
            List<Long> start = new ArrayList<>();
            List<Long> end = new ArrayList<>();
            for (; beginMs < durationMs; beginMs = beginMs + imageInterval) {
                start.add(beginMs);
                end.add(beginMs + interval);
            }
            sticker.setStartTimes(ListUtils.toLongArray(start));
            sticker.setEndTimes(ListUtils.toLongArray(end));
            // The inner loop leaves beginMs at or past the duration, so it is reset to the next
            // layer's offset.
            beginMs = nextBeginMs;
        }
    }
    
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The layer keeps its aspect ratio and covers the view. For example, in a 1080x1920 view
        // (0.5625), a 720x720 frame (ratio 1) takes the else branch and becomes 1920x1920.
        float viewRatio = (float) width / height;
        for (GpuLayer sticker : getLayers()) {
            float ratio = (float) sticker.getSourceWidth() / sticker.getSourceHeight();
            if (viewRatio > ratio) { // 宽度优先，高度拉伸
                sticker.setWidth(width);
                sticker.setHeight(width / ratio);
            } else {             // 高度优先，宽度拉伸
                sticker.setHeight(height);
                sticker.setWidth(height * ratio);
            }
        }
        // Layer sizes are updated before the base filter handles the new output size.
        super.onOutputSizeChanged(width, height);
    }
}
