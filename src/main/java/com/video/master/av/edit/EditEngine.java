package com.video.master.av.edit;

/** The edit's theme switches: a theme intro is the clip of that id in AvEditEngine. */
public class EditEngine {

    private static final EditEngine INSTANCE = new EditEngine();

    public static EditEngine getInstance() {
        return INSTANCE;
    }

    public void setThemeIntroEnabled(int introClipId, boolean enabled) {
        AvEditEngine.getInstance().setClipEnabled(introClipId, enabled);
    }
}
