package com.video.master.function.edit.keytheme.theme;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.function.edit.keytheme.util.FrameBuilders;
import com.video.master.function.edit.keytheme.util.TimelineMath;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.List;

/**
 * Places the themes' layers (sizes, centres, fits) and tells the screen class and the screen's
 * shape that the themes' layouts are chosen by.
 */
public final class ThemeLayoutHelper {

    private ThemeLayoutHelper() {
    }

    /** Where the clip starts on the theme's timeline: after all the trimmed clips before it. */
    public static long calculateStartTime(List<MediaClip> clips, int index, ThemeModel model) {
        return TimelineMath.durationBefore(clips, index);
    }

    /**
     * A layer that shows the clip over its trimmed span from time 0, at the clip's own size: an
     * image clip through its file, a video clip through the frame its filter is handed.
     */
    public static GpuLayer createLayer(MediaClip clip) {
        VideoInfo2 info = clip.getVideoInfo();
        GpuLayer layer = new GpuLayer();
        if (clip.isImage()) {
            layer.setImagePath(info.getPath());
        }
        layer.setSourceWidth(info.getScaledWidth());
        layer.setSourceHeight(info.getScaledHeight());
        layer.setWidth((float) info.getScaledWidth());
        layer.setHeight((float) info.getScaledHeight());
        layer.setStartTime(0L);
        layer.setEndTime(clip.getTrim().getDuration());
        return layer;
    }

    /**
     * The theme's frame sequence as FrameBuilders.buildSequence loads it, each layer placed in the
     * width x height frame by gravity (android.view.Gravity) moved by the offsets.
     */
    public static List<GpuLayer> loadFrameLayers(int themeId, int width, int height, String path,
            int index, int count, int fps, GPUImageScaleType scaleType, int gravity,
            int offsetX, int offsetY, long start, long end, boolean isVideo) {
        List<GpuLayer> layers = FrameBuilders.buildSequence(themeId, width, height, path, index,
                count, fps, scaleType, start, end, isVideo);
        Rect frame = new Rect(0, 0, width, height);
        Rect placed = new Rect();
        for (GpuLayer layer : layers) {
            Gravity.apply(gravity, (int) layer.getWidth(), (int) layer.getHeight(), frame,
                    offsetX, offsetY, placed);
            layer.setX(placed.left);
            layer.setY(placed.top);
        }
        return layers;
    }

    public static void setCenter(GpuLayer layer, float centerX, float centerY) {
        layer.setX(centerX - layer.getWidth() / 2f);
        layer.setY(centerY - layer.getHeight() / 2f);
    }

    public static void centerLayer(GpuLayer layer, float centerX, float centerY) {
        setCenter(layer, centerX, centerY);
    }

    public static void setCenters(List<GpuLayer> layers, float centerX, float centerY) {
        for (GpuLayer layer : layers) {
            setCenter(layer, centerX, centerY);
        }
    }

    public static void setSizes(List<GpuLayer> layers, float width, float height) {
        for (GpuLayer layer : layers) {
            layer.setWidth(width);
            layer.setHeight(height);
        }
    }

    /** Scales the layer, keeping its shape, until it covers width x height. */
    public static void fitLayer(GpuLayer layer, float width, float height) {
        float w = layer.getWidth();
        float h = layer.getHeight();
        if (w <= 0 || h <= 0) {
            layer.setWidth(width);
            layer.setHeight(height);
            return;
        }
        float scale = Math.max(width / w, height / h);
        layer.setWidth(w * scale);
        layer.setHeight(h * scale);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int smallestWidthDp() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.smallestScreenWidthDp;
    }

    /** The screen's long side over its short side. */
    private static float ratio() {
        DisplayMetrics m = metrics();
        int longSide = Math.max(m.widthPixels, m.heightPixels);
        int shortSide = Math.max(1, Math.min(m.widthPixels, m.heightPixels));
        return longSide / (float) shortSide;
    }

    public static boolean isLargeScreen() {
        return smallestWidthDp() >= 720;
    }

    public static boolean isTablet() {
        return smallestWidthDp() >= 600;
    }

    /** An unfolded foldable: a wide screen of a near-square shape. */
    public static boolean isFoldable() {
        return smallestWidthDp() >= 480 && ratio() < 1.4f;
    }

    public static boolean isSmallScreen() {
        return Math.min(metrics().widthPixels, metrics().heightPixels) < 720;
    }

    /** A long screen (18:9 and longer). */
    public static boolean isWideRatio() {
        return ratio() >= 1.95f;
    }

    public static boolean isSquareRatio() {
        return ratio() < 1.1f;
    }

    public static boolean isNearSquareRatio() {
        return ratio() < 1.4f;
    }
}
