package com.video.master.function.magicvideo.video.theme;

/**
 * The unpacked files of one vanish-magic theme (background and particle images), in one folder.
 */
public class ThemeResources {
    private final String resourceDir;

    public ThemeResources(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getResourceDir() {
        return resourceDir;
    }
}
