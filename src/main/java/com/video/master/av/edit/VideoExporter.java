package com.video.master.av.edit;

import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.av.picvideo.VideoClipComposer;
import com.video.master.gpuimage.filter.FilterGroup;

import java.io.File;

/**
 * Exports a whole video through a filter group into a new file of outputDir, keeping its size
 * (upright), bit rate and location. start() runs it on its own thread; cancel() stops it.
 */
public class VideoExporter {

    public interface ExportListener {
        void onExportSuccess(File file);

        void onExportProgress(float progress, long durationMs);
    }

    private final VideoClipComposer composer;

    public VideoExporter(File srcFile, File outputDir, FilterGroup filterGroup, int width, int height, int rotation,
                         int bitRate, String[] location, final ExportListener listener) {
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IllegalStateException("cannot create " + outputDir);
        }
        File dstFile = new File(outputDir, "export_" + System.currentTimeMillis() + ".mp4");
        boolean quarter = rotation % 180 != 0;
        composer = VideoClipComposer.create(srcFile, dstFile, filterGroup, quarter ? height : width,
                quarter ? width : height, rotation, bitRate, parseLocation(location),
                new BaseVideoMaker.ClipExportListener() {
                    @Override
                    public void onProgress(float progress, long durationMs) {
                        listener.onExportProgress(progress, durationMs);
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onComplete(File outputFile) {
                        listener.onExportSuccess(outputFile);
                    }
                });
    }

    public void start() {
        composer.start();
    }

    public void cancel() {
        composer.cancel();
    }

    /** {latitude, longitude} as text; anything else gives null. */
    private static float[] parseLocation(String[] location) {
        if (location == null || location.length < 2 || location[0] == null || location[1] == null) {
            return null;
        }
        try {
            return new float[]{Float.parseFloat(location[0]), Float.parseFloat(location[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
