/*
 * Holds the settings of one download, copied once from a TaskBuilder: URL, target folder and file
 * name, unzip, click and Wi-Fi flags, a WowFunction and a ProgressCallback. The okdownload
 * DownloadTask and DownloadListener are not part of the builder; they are attached afterwards
 * through setters. The file name can also be replaced after construction. The class starts no
 * download itself and only carries values for the code that does.
 */
package com.video.master.wowhttp;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.video.master.function.WowFunction;

public class WowHttpDownloadTask {

    private long beginBytes;
    private String saveFolder;
    private String url;
    private String fileName;
    private WowFunction function;
    /**
     * The caller's callback from the builder, separate from downloadListener, which holds the
     * okdownload listener.
     */
    private ProgressCallback goDownloadListener;
    /**
     * Null until setDownloadListener is called; downloadTask likewise stays null until
     * setDownloadTask.
     */
    private DownloadListener downloadListener;
    private DownloadTask downloadTask;
    private boolean needUnzip;
    private boolean isUseClick;
    private boolean isOnlyWifi;
    private boolean isNeedAttachListener;

    /**
     * Copies every builder field when build runs, so later changes to the builder do not reach
     * tasks already built. No value is checked, so a null url or fileName is stored as is.
     */
    private WowHttpDownloadTask(TaskBuilder builder) {
        this.url = builder.url;
        this.beginBytes = builder.beginBytes;
        this.saveFolder = builder.saveFolder;
        this.fileName = builder.fileName;
        this.needUnzip = builder.needUnzip;
        this.isUseClick = builder.useClick;
        this.isOnlyWifi = builder.onlyWifi;
        this.isNeedAttachListener = builder.needAttachListener;
        this.function = builder.function;
        this.goDownloadListener = builder.goDownloadListener;
    }

    public long getBeginBytes() {
        return beginBytes;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Derived from the current fileName on each call, so it follows setFileName: "clip.zip" gives
     * "temp_clip.zip", and a null fileName gives "temp_null".
     */
    public String getTempFileName() {
        return "temp_" + this.fileName;
    }

    public WowFunction getFunction() {
        return function;
    }

    public ProgressCallback getGoDownloadListener() {
        return goDownloadListener;
    }

    public String getSaveFolder() {
        return saveFolder;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNeedAttachListener() {
        return isNeedAttachListener;
    }

    public boolean isNeedUnzip() {
        return needUnzip;
    }

    public boolean isOnlyWifi() {
        return isOnlyWifi;
    }

    public boolean isUseClick() {
        return isUseClick;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * Also changes what getTempFileName and toString return, because both read fileName.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Output labels differ from the field names: url, for example, is printed as mTaskUrl. The
     * temp name is computed on the spot, and the nested objects print through their own toString.
     */
    @Override
    public String toString() {
        return "WowHttpDownloadTask{" +
                "mTaskUrl='" + url + '\'' +
                ", mBeginBytes=" + beginBytes +
                ", mSaveFolder='" + saveFolder + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mFileNameTemp='" + getTempFileName() + '\'' +
                ", mNeedUnzip=" + needUnzip +
                ", isUseClick=" + isUseClick +
                ", isOnlyWifi=" + isOnlyWifi +
                ", isNeedAttachListener=" + isNeedAttachListener +
                ", mFunction=" + function +
                ", mOnGoDownloadListener=" + goDownloadListener +
                ", mDownloadListener=" + downloadListener +
                ", mDownloadTask=" + downloadTask +
                '}';
    }

    /**
     * Each setter stores one value and returns this for chaining, and values never set stay null,
     * false or 0. build can be called repeatedly; each call gives a new task holding the builder's
     * current values.
     */
    public static final class TaskBuilder {
        private long beginBytes;
        private String saveFolder;
        private String url;
        private String fileName;
        private WowFunction function;
        private ProgressCallback goDownloadListener;
        private boolean needUnzip;
        private boolean useClick;
        private boolean onlyWifi;
        private boolean needAttachListener;

        public TaskBuilder() {
        }

        public WowHttpDownloadTask build() {
            return new WowHttpDownloadTask(this);
        }

        public TaskBuilder setNeedAttachListener(boolean needAttachListener) {
            this.needAttachListener = needAttachListener;
            return this;
        }

        public TaskBuilder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        public TaskBuilder setUseClick(boolean useClick) {
            this.useClick = useClick;
            return this;
        }

        public TaskBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public TaskBuilder setFunction(WowFunction function) {
            this.function = function;
            return this;
        }

        public TaskBuilder setNeedUnzip(boolean needUnzip) {
            this.needUnzip = needUnzip;
            return this;
        }

        public TaskBuilder setGoDownloadListener(ProgressCallback goDownloadListener) {
            this.goDownloadListener = goDownloadListener;
            return this;
        }

        public TaskBuilder setSaveFolder(String saveFolder) {
            this.saveFolder = saveFolder;
            return this;
        }

        public TaskBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
