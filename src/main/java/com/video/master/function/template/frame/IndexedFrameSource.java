/*
 * Frame source whose file names carry a frame index rather than a timestamp. release scans the
 * directory once, filling both the inherited time map and an index-to-file map, and index lookups
 * use the latter.
 */
package com.video.master.function.template.frame;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.regex.Matcher;

/**
 * 帧图片以其应出现的索引命名，此索引并不是连续的，会有一定缺失，
 * 所以一定要取最后一个索引作为结束伪时间
 */
public class IndexedFrameSource extends TimedFrameSource {
    private SparseArray<File> frameFiles;
    private int maxIndex = 0;

    public IndexedFrameSource(@NonNull File directory, int frameRate) {
        super(directory, frameRate);
    }

    @Override
    @Nullable
    public File getFileByIndex(int index, boolean keepLatest) {
        if (frameFiles.size() == 0) {
            return null;
        }
        if (index > maxIndex) {
            return frameFiles.get(maxIndex);
        } else {
            return frameFiles.get(index);
        }
    }

    @Override
    public void release() {
        if (!directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        frameFiles = new SparseArray<>();
        // Integer division: at 30 fps segTime is 33, so index 10 becomes time key 330.
        long segTime = 1000 / frameRate;
        for (File file : files) {
            String name = file.getName();
            Matcher m = FRAME_PATTERN.matcher(name);
            if (m.find()) {
                String matched = m.group();
                String substring = matched.substring(0, matched.length() - 4);
                int frameIndex = -1;
                try {
                    frameIndex = Integer.parseInt(substring);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (frameIndex >= 0) {
                    if (width == 0) {
                        readImageSize(file.getAbsolutePath());
                    }
                    frameMap.put(segTime * frameIndex, file);
                    frameFiles.put(frameIndex, file);
                    maxIndex = Math.max(maxIndex, frameIndex);
                }
            }
        }
    }

    @Override
    public long getDuration() {
        // Duration is the highest index's time; maxIndex 90 at 30 fps gives 90 * 1000 / 30 = 3000.
        return (long) (maxIndex * 1000 / (float) frameRate);
    }
}
