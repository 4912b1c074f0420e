/*
 * Supplies frame image files by time or by index, along with a placeholder file, the duration and
 * the frame size. It also lets callers collect upcoming files for preloading.
 */
package com.video.master.function.template.frame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public interface FrameSource {
    /**
     * Matches names made of digits followed by .png or .jpg.
     */
    Pattern FRAME_PATTERN = Pattern.compile("\\d+(\\.png|\\.jpg)");
    @Nullable
    File getFileAt(long timestamp, boolean loopMode);
    void release();
    long getDuration();
    int getHeight();
    int getWidth();
    @Nullable
    File getFileByIndex(int index, boolean loopMode);
    @NonNull
    File getPlaceholderFile();
    void collectFiles(long timestamp, int size, boolean isLoop, List<File> list);
}
