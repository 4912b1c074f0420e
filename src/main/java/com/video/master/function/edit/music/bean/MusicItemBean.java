/*
 * Holds one online track: its ids, display fields, download source and local file, the clip's
 * start and end, and the flags the lists draw from. Several getters are aliases: getId returns the
 * music id, getName the name, getPath the local path, and getProgress and setProgress read and
 * write the download progress. Availability is worked out from the file on disk each time it is
 * asked for, not from the downloaded flag.
 */
package com.video.master.function.edit.music.bean;

import java.io.File;

/**
 * One music track of an online category: where it downloads from, where it lands, its clip range
 * and its state in the lists (selected, playing, downloading).
 */
public class MusicItemBean {
    private String musicId;
    private String musicName;
    private String categoryId;
    private String categoryTypeId;
    private String coverUrl;
    private String downloadUrl;
    /**
     * Read by getLocalPath, getPath and the file check in isLocalFileReady.
     */
    private String localPath;
    /**
     * Kept as text for display; nothing here parses it into a number.
     */
    private String duration;
    /**
     * startTime and endTime are set only together, through setTimeRange; both are 0 until then.
     */
    private int startTime;
    private int endTime;
    /**
     * One field behind both getDownloadProgress and getProgress, and both of their setters.
     */
    private int downloadProgress;
    private boolean selected;
    private boolean playing;
    private boolean downloading;
    private boolean downloadFailed;
    private boolean pendingSelect;
    /**
     * Set on its own; isAvailable and isLocalFileReady look at the file instead, so this flag and
     * the file can disagree.
     */
    private boolean downloaded;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getId() {
        return musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getName() {
        return musicName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(String categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getPath() {
        return localPath;
    }

    /** The track's length as the list shows it ("03:25"). */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Takes both values as given; nothing here checks that start is before end.
     */
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getProgress() {
        return downloadProgress;
    }

    public void setProgress(int progress) {
        this.downloadProgress = progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

    public boolean isPendingSelect() {
        return pendingSelect;
    }

    public void setPendingSelect(boolean pendingSelect) {
        this.pendingSelect = pendingSelect;
    }

    /** The track's file is on the device. */
    public boolean isLocalFileReady() {
        // File.isFile is false when nothing is at the path or it is a directory. It touches the
        // file system on every call, so the result follows the disk and not the downloaded flag.
        return localPath != null && new File(localPath).isFile();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Ready to play: downloaded and not being downloaded again. */
    public boolean isAvailable() {
        // Also false while a new download of the track is running, even when an older file is
        // already on disk.
        return isLocalFileReady() && !downloading;
    }
}
