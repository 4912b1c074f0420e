package com.video.master.function.edit.bean;

/**
 * The share pages' name for a finished video's metadata: the same reading as
 * {@link com.video.master.function.edit.data.VideoInfo}.
 */
public class VideoInfo extends com.video.master.function.edit.data.VideoInfo {

    public VideoInfo(String path) {
        super(path);
    }
}
