package com.video.master.function.edit.text.bean;

import java.io.File;

/** The folder of an animated sticker's frames. */
public class FrameTypeFile extends File {
    public FrameTypeFile(String path) {
        super(path);
    }
}
