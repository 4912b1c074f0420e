package com.video.master.function.edit.music.volume;

/**
 * A music pick: a category ("000" is local music), a music item of it, or a local file path; the
 * guide position is where the picked item shows on screen. A local file may carry its title as the name.
 */
public class MusicChosenEvent {
    private final String categoryId;
    private final String musicId;
    private final String musicPath;
    private final int guideX;
    private final int guideY;
    private String name;

    public MusicChosenEvent(String categoryId, String musicId, String musicPath) {
        this(categoryId, musicId, musicPath, 0, 0);
    }

    public MusicChosenEvent(String categoryId, String musicId, String musicPath, String name) {
        this(categoryId, musicId, musicPath, 0, 0);
        this.name = name;
    }

    public MusicChosenEvent(String categoryId, String musicId, String musicPath, int guideX, int guideY) {
        this.categoryId = categoryId;
        this.musicId = musicId;
        this.musicPath = musicPath;
        this.guideX = guideX;
        this.guideY = guideY;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getGuideX() {
        return guideX;
    }

    public int getGuideY() {
        return guideY;
    }

    public String getName() {
        return name;
    }
}
