/*
 * Holds one shot's paths, texts and media clip, and builds its animated background as a timed run
 * of GPU layers. loadFrames reads a frame list and per-frame durations from a background config.
 * It turns each PNG frame into a texture-backed layer, placing the layers end to end on the
 * timeline from a given start, and records their summed duration. isLoaded reports whether such a
 * run finished.
 */
package com.video.master.function.shot.supershot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.video.master.function.edit.animbackground.AnimBackgroundConfig;
import com.video.master.function.edit.animbackground.AnimBackgroundLoader;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SuperShotItem {
    private long duration;
    private String audioPath;
    private String imagePath;
    private String subtitle = ""; /* 字幕 */
    private String label = ""; /* 标签 */
    private String name = "";

    private boolean loaded = false;
    private List<GpuLayer> layers = new ArrayList<>();
    private MediaClip media;

    /**
     * Returns the first entry listFiles gives, which may be a folder and comes in no guaranteed
     * order; null when the path is not a readable directory or holds nothing.
     */
    public static String findFirstFile(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null && files.length != 0) {
            return files[0].getAbsolutePath();
        }
        return null;
    }

    public MediaClip getMedia() {
        return media;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public List<GpuLayer> getLayers() {
        return layers;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Layers are appended to the existing list, so a second call adds another run after the first
     * rather than replacing it.
     */
    public void loadFrames(long start, String illusionBackground, int width, int height, AnimBackgroundLoader.ProgressListener progressListener) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        opt.inMutable = true;
        AnimBackgroundConfig config = AnimBackgroundLoader.loadConfig(illusionBackground, false, true);
        // With no config nothing changes: layers, duration and loaded keep their current values.
        if (config == null) {
            return;
        }
        ArrayList<String> frames = (ArrayList<String>) config.getItemList();
        ArrayList<Integer> durations = (ArrayList<Integer>) config.getDurations();
        int frameCount = frames.size();
        long layerStart = start;
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(illusionBackground + File.separator + frames.get(i) + ".png", opt);
            // A frame that fails to decode ends the load: layers added so far stay in the list,
            // but duration is not updated and loaded stays false.
            if (bitmap == null) {
                return;
            }
            GpuLayer layer = new GpuLayer();
            layer.setImagePath(illusionBackground + File.separator + frames.get(i) + ".png");
            int t = BitmapTextureUtils.loadTexture(bitmap, -1, false);
            layer.setTextureId(t);
            // The bitmap is recycled right after loadTexture, so at most one decoded frame is held
            // at a time.
            bitmap.recycle();
            // Each layer starts where the previous one ended; e.g. start 1000 with durations 40
            // and 60 gives layers 1000–1040 and 1040–1100.
            layer.setStartTime(layerStart);
            layer.setEndTime(layerStart + durations.get(i));
            layer.setWidth(width);
            layer.setHeight(height);
            layer.setAlpha(1);
            layerStart += durations.get(i);
            layers.add(layer);

            if (progressListener != null) {
                // Reports an increment, not a running total: with 4 frames each call passes 0.25.
                progressListener.onProgress(1 / (float)frameCount);
            }
        }
        // In the example above this is 1100 − 1000 = 100, the sum of all frame durations.
        duration = (layerStart - start);
        loaded = true;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMedia(String path) {
        // Null and empty paths both clear the clip.
        if (!TextUtils.isEmpty(path)) {
            media = new MediaClip(path);
        } else {
            media = null;
        }
    }
}
