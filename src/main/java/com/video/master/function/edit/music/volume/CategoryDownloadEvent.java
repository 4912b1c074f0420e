package com.video.master.function.edit.music.volume;

/** A music category finished downloading: its list scrolls to it. */
public class CategoryDownloadEvent {
    private final String categoryId;

    public CategoryDownloadEvent(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
