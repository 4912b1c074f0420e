package com.video.master.function.edit.music;

/** The music chosen for the edited video: its file and the clip of it that plays, in ms. */
public class AudioEditInfo {
    private String path;
    private int clipStart;
    private int clipEnd;

    public AudioEditInfo() {
    }

    public AudioEditInfo(String path, int clipStart, int clipEnd) {
        this.path = path;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
    }

    public String getPath() {
        return path;
    }

    public int getClipStart() {
        return clipStart;
    }

    public int getClipEnd() {
        return clipEnd;
    }


    public void reset() {
        path = null;
        clipStart = 0;
        clipEnd = 0;
    }
}
