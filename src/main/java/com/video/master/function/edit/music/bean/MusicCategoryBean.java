/*
 * Holds one music category of the panel, with its server-side fields, its download and selection
 * state and its tracks. getId and getName are aliases over the category id and name fields, and
 * setName writes the same field as setCategoryName. The track list is created empty with the bean
 * and has no setter, so tracks are added through the list that getMusicList hands out.
 */
package com.video.master.function.edit.music.bean;

import java.util.ArrayList;
import java.util.List;

/** A music category of the editor's music panel with its tracks. */
public class MusicCategoryBean {
    private String categoryId;
    private String categoryName;
    private String typeId;
    private String code;
    private String coverUrl;
    private String path;
    private int progress;
    private boolean selected;
    private boolean downloading;
    private boolean downloaded;
    private boolean expandAnimPending;
    /**
     * Never null. getMusicList returns this same list, so a caller's changes to it change the
     * category.
     */
    private final List<MusicItemBean> musicList = new ArrayList<>();

    public MusicCategoryBean() {
    }

    /**
     * Sets only the id and name: the other strings stay null, progress stays 0 and every flag
     * stays false.
     */
    public MusicCategoryBean(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Same field as getCategoryId.
     */
    public String getId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return categoryName;
    }

    /**
     * Same field as setCategoryName, so either setter changes what both getters return.
     */
    public void setName(String name) {
        this.categoryName = name;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** Folder of the category's downloaded tracks. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Usable: a placeholder category (no id) is not. */
    public boolean isAvailable() {
        // A category that has an id is still unavailable while its downloading flag is set; the
        // downloaded flag is not read here.
        return categoryId != null && !downloading;
    }

    public boolean isExpandAnimPending() {
        return expandAnimPending;
    }

    public void setExpandAnimPending(boolean expandAnimPending) {
        this.expandAnimPending = expandAnimPending;
    }

    public List<MusicItemBean> getMusicList() {
        return musicList;
    }
}
