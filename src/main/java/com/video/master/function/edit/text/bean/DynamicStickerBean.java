package com.video.master.function.edit.text.bean;

import java.util.ArrayList;
import java.util.List;

/** An animated sticker: a sticker whose frames are the png files of its "dynamic" folder. */
public class DynamicStickerBean extends TextBean {
    private final List<String> framePaths = new ArrayList<>();

    public void addFramePath(String path) {
        framePaths.add(path);
    }

    public List<String> getFrames() {
        return framePaths;
    }
}
