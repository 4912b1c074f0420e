/*
 * Maps frame files in a directory to timestamps parsed from their names and answers time-based
 * lookups from that sorted map. release does the scanning, so lookups return no file before it
 * runs; the first parsed file also sets width and height, and getDuration reports the largest
 * timestamp seen. IndexedFrameSource reuses the map, directory, rate and size fields.
 */
package com.video.master.function.template.frame;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class TimedFrameSource implements FrameSource {
    /**
     * Sorted by timestamp, so tailMap finds the first frame at or after a time.
     */
    protected final TreeMap<Long, File> frameMap = new TreeMap<>(Long::compare);
    @NonNull
    protected final File directory;
    protected int frameRate;
    protected int width, height;
    private long lastTimestamp;

    public TimedFrameSource(@NonNull File directory) {
        this(directory, 0);
    }

    public TimedFrameSource(@NonNull File directory, int frameRate) {
        this.frameRate = frameRate;
        this.directory = directory;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Nullable
    @Override
    public File getFileByIndex(int index, boolean keepLatest) {
        // Converts the index to time with integer math: index 5 at 25 fps gives 200, then the
        // frame at or after 200.
        return getFileAt(index * 1000 / frameRate, keepLatest);
    }

    @Override
    public void collectFiles(long timeStamp, int count, boolean skipFirst, List<File> files) {
        files.clear();
        if (timeStamp < 0) {
            return;
        }
        SortedMap<Long, File> tail = frameMap.tailMap(timeStamp);
        if (tail.isEmpty()) {
            return;
        }
        int skip = 0;
        int i = 0;
        for (File value : tail.values()) {
            if (skipFirst) {
                if (skip++ == 0) {
                    continue;
                }
            }
            files.add(value);
            if (++i >= count) {
                return;
            }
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
        for (File file : files) {
            String name = file.getName();
            Matcher m = FRAME_PATTERN.matcher(name);
            if (m.find()) {
                String matched = m.group();
                // The last four characters of the match are cut off and the rest parsed; names
                // whose rest isn't a number are skipped.
                String substring = matched.substring(0, matched.length() - 4);
                long time = -1;
                try {
                    time = Long.parseLong(substring);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (time >= 0) {
                    if (width == 0) {
                        readImageSize(file.getAbsolutePath());
                    }
                    frameMap.put(time, file);
                    lastTimestamp = Math.max(lastTimestamp, time);
                }
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @NonNull
    @Override
    public File getPlaceholderFile() {
        return directory;
    }

    @Nullable
    @Override
    public File getFileAt(long timestamp, boolean keepLatest) {
        if(frameMap.isEmpty()||timestamp<0){
            return null;
        }
        SortedMap<Long, File> tm = frameMap.tailMap(timestamp);
        if (tm.isEmpty()) {
            if (!keepLatest) {
                return null;
            }
            return Objects.requireNonNull(frameMap.lastEntry()).getValue();
        }
        return tm.get(tm.firstKey());
    }

    @Override
    public long getDuration() {
        return lastTimestamp;
    }

    protected void readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        width = options.outWidth;
        height = options.outHeight;
    }
}
