/*
 * One clip cell's state: one media path, or two when doublePic, the length text, the time of the
 * video frame to show, and a selection flag, which is the only field with a setter.
 */
package com.video.master.function.edit.clip;

public class ClipItem {

    private String[] paths;

    private boolean doublePic;

    private String length;

    private long timestamp;

    private boolean selected;

    private boolean video;

    public String getLength() {
        return length;
    }

    public String[] getPaths() {
        return paths;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDoublePic() {
        return doublePic;
    }

    public boolean isVideo() {
        return video;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
