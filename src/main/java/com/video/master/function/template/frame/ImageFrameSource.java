/*
 * Serves one still image as a frame source: every lookup returns the same file, with its size read
 * once at construction.
 */
package com.video.master.function.template.frame;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.utils.BitmapUtils;

import java.io.File;
import java.util.List;

public class ImageFrameSource implements FrameSource {
    private final File file;
    private int width, height;

    /**
     * If the file is missing or its size can't be read, width stays 0 and the index and time
     * lookups return null; getPlaceholderFile still returns the file.
     */
    public ImageFrameSource(String path) {
        file = new File(path);
        if (!file.exists()) {
            return;
        }
        Point point = BitmapUtils.getImageSize(path);
        if (point == null) {
            return;
        }
        width = point.x;
        height = point.y;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Nullable
    @Override
    public File getFileByIndex(int index, boolean keepLatest) {
        if (width > 0) {
            return file;
        }
        return null;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @NonNull
    @Override
    public File getPlaceholderFile() {
        return file;
    }

    @Nullable
    @Override
    public File getFileAt(long timestamp, boolean lingering) {
        if (width > 0) {
            return file;
        }
        return null;
    }

    @Override
    public void collectFiles(long timeStamp, int count, boolean skipFirst, List<File> files) {

    }

    @Override
    public void release() {

    }

    @Override
    public long getDuration() {
        return 0;
    }
}
