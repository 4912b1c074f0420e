package com.video.master.function.edit.text.bean;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A frame of an animated sticker, or the folder holding them: frames are numbered in their names
 * ("frame_012.png") and listed in that order; one without a number has no place in the order.
 */
public class FrameFolderFile extends File {
    private static final Pattern NUMBER = Pattern.compile("(\\d+)(?!.*\\d)");

    public FrameFolderFile(String path) {
        super(path);
    }

    /** The frame number in the name, -1 when there is none. */
    private long order() {
        Matcher m = NUMBER.matcher(getName());
        return m.find() ? Long.parseLong(m.group(1)) : -1;
    }

    public boolean isOrderInvalid() {
        return order() < 0;
    }

    @Override
    public FrameFolderFile[] listFiles() {
        String[] names = list();
        if (names == null) {
            return null;
        }
        FrameFolderFile[] files = new FrameFolderFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new FrameFolderFile(new File(this, names[i]).getPath());
        }
        Arrays.sort(files, new Comparator<FrameFolderFile>() {
            @Override
            public int compare(FrameFolderFile a, FrameFolderFile b) {
                return Long.compare(a.order(), b.order());
            }
        });
        return files;
    }
}
