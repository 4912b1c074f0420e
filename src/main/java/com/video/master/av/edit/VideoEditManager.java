package com.video.master.av.edit;

/** Edit screen switches; the theme tool's extra entry stays off unless enabled. */
public class VideoEditManager {

    private static final VideoEditManager INSTANCE = new VideoEditManager();

    private boolean extraEntryEnabled;

    public static VideoEditManager getInstance() {
        return INSTANCE;
    }

    public boolean isExtraEntryEnabled() {
        return extraEntryEnabled;
    }
}
