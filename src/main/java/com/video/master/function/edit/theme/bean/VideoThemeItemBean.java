/*
 * Holds one video theme: what the theme list shows, its download status, and the paths of its
 * unpacked assets. It travels between Android components as a Parcelable. parseThemeList builds
 * beans from a JSON object whose "contents" array holds id, icon, url, name and an optional
 * JSON-encoded "extra" string. While parsing, it registers newly flagged themes with ThemeManager
 * and drops ids that ThemeManager lists as wrong, while getDefaultItems supplies placeholder beans
 * instead. After a download, applyThemeFolder points a bean at its folder under the theme
 * directory, and parseThemeFolder fills the asset paths from subfolders named music, animBg,
 * faceSticker and filter.
 */
package com.video.master.function.edit.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoThemeItemBean implements Parcelable {
    private long mId;
    private String mName;
    private String mIcon;
    private String mUrl;
    /**
     * Set only by applyThemeFolder, to the absolute path of the theme's folder; apart from
     * toString it is read only when the bean is parcelled.
     */
    private String mFolderPath;
    private String mMusicPath;
    private String mFilterPath;
    private String mAnimBgPath;
    private String mFaceStickerPath;

    private boolean mHasMusic;
    private boolean mHasFilter;
    private boolean mIsNewTheme;
    private boolean mHasDownload = false;
    /**
     * Starts at 1, and the fragment's missing-files handler sets it back to 1; applyThemeFolder
     * refuses to act while it is 2 and sets it to 4 on success.
     */
    private int mDownloadState = 1;
    private int mDownloadProgress;
    private boolean mIsSelected;
    private boolean mHasQueueHistory;
    private boolean mIsDownloadRecently = false;
    /**
     * Unlike every other field, this flag is not written to the Parcel, so a bean rebuilt from a
     * Parcel always has it false.
     */
    private boolean mIsSelectedRecently;

    public void setHasQueueHistory(boolean mHasQueueHistory) {
        this.mHasQueueHistory = mHasQueueHistory;
    }

    public boolean isHasQueueHistory() {
        return mHasQueueHistory;
    }

    public boolean isDownloadRecently() {
        return mIsDownloadRecently;
    }

    public void setDownloadRecently(boolean mIsDownloadRecently) {
        this.mIsDownloadRecently = mIsDownloadRecently;
    }

    public boolean isSelectedRecently() {
        return mIsSelectedRecently;
    }

    public void setSelectedRecently(boolean mIsSelectedRecently) {
        this.mIsSelectedRecently = mIsSelectedRecently;
    }

    public String getAnimBgPath() {
        return mAnimBgPath;
    }

    public void setAnimBgPath(String animBgPath) {
        this.mAnimBgPath = animBgPath;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public int getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    public String getFaceStickerPath() {
        return mFaceStickerPath;
    }

    public void setFaceStickerPath(String faceStickerPath) {
        this.mFaceStickerPath = faceStickerPath;
    }

    public String getFilterPath() {
        return mFilterPath;
    }

    public void setFilterPath(String filterPath) {
        this.mFilterPath = filterPath;
    }

    public boolean isHasDownload() {
        return mHasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.mHasDownload = hasDownload;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * Decimal form of the id, e.g. 17 gives "17"; the fragment passes it to applyThemeFolder as
     * the folder name.
     */
    public String getIdString() {
        return mId + "";
    }

    public long getId() {
        return mId;
    }

    public boolean isHasFilter() {
        return mHasFilter;
    }

    public boolean isHasMusic() {
        return mHasMusic;
    }

    public String getMusicPath() {
        return mMusicPath;
    }

    public void setMusicPath(String musicPath) {
        this.mMusicPath = musicPath;
        if (musicPath != null) {
            getFirstFilePath(musicPath);
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isNewTheme() {
        return mIsNewTheme;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFolderPath(String folderPath) {
        this.mFolderPath = folderPath;
    }

    /**
     * Returns the absolute path of whichever entry listFiles yields first, or null when the path
     * is not a readable directory or the directory is empty. listFiles gives no ordering, so
     * "first" is not sorted by name.
     */
    public static String getFirstFilePath(String folderPath) {
        File file = new File(folderPath);
        String path = null;

        File[] files = file.listFiles();

        if (files != null && files.length != 0) {
            path = files[0].getAbsolutePath();
        }

        return path;
    }

    /**
     * Builds five beans with id 0 and hasDownload false. Only the first is named, using the
     * R.string.none text; the other four get empty names. ThemeManager is then flagged as showing
     * the defaults.
     */
    public static List<VideoThemeItemBean> getDefaultItems() {
        List<VideoThemeItemBean> items = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            VideoThemeItemBean item = new VideoThemeItemBean();
            if (i == 0) {
                item.setName(WowApplication.getApplication().getResources().getString(R.string.none));
            } else {
                item.setName("");
            }
            item.setHasDownload(false);
            items.add(item);
        }

        ThemeManager.getInstance().setShowingDefaultItems(true);

        return items;
    }

    /**
     * The try block wraps the whole loop. A JSONException from a missing "contents" key, a
     * non-object element or a malformed "extra" string ends parsing and returns only the items
     * added before it.
     */
    public static List<VideoThemeItemBean> parseThemeList(JSONObject json) {
        List<VideoThemeItemBean> items = new ArrayList<>();

        try {
            JSONArray array = json.getJSONArray("contents");

            int size = array.length();

            for (int i = 0; i < size; i++) {
                JSONObject jObj = array.getJSONObject(i);
                VideoThemeItemBean item = new VideoThemeItemBean();

                // The opt getters give 0 for a missing id and an empty string for a missing icon,
                // url or name, so these keys are not required.
                item.mId = jObj.optLong("id");
                item.mIcon = jObj.optString("icon");
                item.mUrl = jObj.optString("url");
                item.mName = jObj.optString("name");
                DebugLog.debug("VideoThemeItemBean", item.getUrl());
                // "extra" holds a JSON document encoded as a string, so it needs its own parse.
                // When it is absent or empty, the music, filter and new-theme flags stay false.
                String extraException = jObj.optString("extra");
                if (null != extraException && !extraException.isEmpty()) {
                    JSONObject extra = new JSONObject(extraException);

                    extra.optLong("oldId", 0L);
                    item.mHasMusic = extra.optBoolean("hasMusic", false);
                    item.mHasFilter = extra.optBoolean("hasFilter", false);
                    item.mIsNewTheme = extra.optBoolean("newTheme", false);

                    // The contains check registers a flagged theme once. A theme already known
                    // from an earlier parse is not marked unseen again on later refreshes.
                    if (item.mIsNewTheme && !ThemeManager.getInstance().getNewThemeIds().contains(item.getId()))
                    {
                        ThemeManager.getInstance().addNewThemeId(item.getId());
                        ThemeManager.getInstance().markThemeUnseen(item.getId());
                    }
                }

                //如果下载错误主题集合中没有该主题，才进行添加，否则忽略该类主题
                boolean isIgnore = false;
                // Comparing the Long with the long getId unboxes it, so this compares values, not
                // references.
                for (Long id : ThemeManager.getInstance().getWrongThemeIds())
                {
                    if (id == item.getId())
                    {
                        isIgnore = true;
                        break;
                    }
                }

                if (! isIgnore)
                {
                    items.add(item);
                }
            }

            // nothing was filtered out, so the stored wrong theme ids are cleared
            if (size == items.size() &&
                    ThemeManager.getInstance().getWrongThemeIds().size() > 0)
            {
                // Example: "contents" has 10 entries and the wrong ids are {42}, with no entry 42.
                // Then 10 entries yield 10 items and the set is non-empty, so the stored key is
                // reset to an empty string. If 42 were present, only 9 items would remain and the
                // key would be kept.
                AppCore.getInstance().getPrefs().putString("wrong_theme_items_id", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Example: "17" gives the folder <themeDir>/17. Returns false for a null or empty name, and
     * also when the download state is 2. Otherwise it prepares the folder, marks the bean
     * downloaded with state 4 and records the absolute path before scanning subfolders, so these
     * flags are set even if the folder has no assets.
     */
    public boolean applyThemeFolder(String themeFolder) {
        if (themeFolder == null || themeFolder.isEmpty()) {
            return false;
        }

        String path = StoragePaths.getThemeDirPath();
        File folder = new File(path, themeFolder);

        if (mDownloadState != 2) {

            FileUtils2.prepareFolder(folder.getPath());
            setHasDownload(true);

            setDownloadState(4);
            setFolderPath(folder.getAbsolutePath());

            parseThemeFolder(folder);
            return true;
        }
        return false;
    }

    /**
     * Only direct subdirectories whose names match exactly are used; plain files and other names
     * are skipped. A missing subfolder leaves the earlier path unchanged, and an unreadable folder
     * returns without changes.
     */
    public void parseThemeFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            switch (file.getName()) {
                case "music":
                    setMusicPath(file.getAbsolutePath());
                    break;
                case "animBg":
                    setAnimBgPath(file.getAbsolutePath());
                    break;
                case "faceSticker":
                    setFaceStickerPath(file.getAbsolutePath());
                    break;
                case "filter":
                    setFilterPath(file.getAbsolutePath());
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public String toString() {
        return "VideoThemeItemBean{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mFolderPath='" + mFolderPath + '\'' +
                ", mMusicPath='" + mMusicPath + '\'' +
                ", mFilterPath='" + mFilterPath + '\'' +
                ", mAnimBgPath='" + mAnimBgPath + '\'' +
                ", mFaceStickerPath='" + mFaceStickerPath + '\'' +
                ", mHasMusic=" + mHasMusic +
                ", mHasFilter=" + mHasFilter +
                ", mIsNewTheme=" + mIsNewTheme +
                ", mHasDownload=" + mHasDownload +
                ", mDownloadState=" + mDownloadState +
                ", mDownloadProgress=" + mDownloadProgress +
                ", mIsSelected=" + mIsSelected +
                ", mHasQueueHistory=" + mHasQueueHistory +
                ", mIsDownloadRecently=" + mIsDownloadRecently +
                ", mIsSelectedRecently=" + mIsSelectedRecently +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because
        // Parcel values are positional. Booleans are written as bytes 1 and 0.
        dest.writeLong(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mIcon);
        dest.writeString(this.mUrl);
        dest.writeString(this.mFolderPath);
        dest.writeString(this.mMusicPath);
        dest.writeString(this.mFilterPath);
        dest.writeString(this.mAnimBgPath);
        dest.writeString(this.mFaceStickerPath);
        dest.writeByte(this.mHasMusic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsNewTheme ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasDownload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mDownloadState);
        dest.writeInt(this.mDownloadProgress);
        dest.writeByte(this.mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasQueueHistory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsDownloadRecently ? (byte) 1 : (byte) 0);
    }

    public VideoThemeItemBean() {
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them. mIsSelectedRecently is not
     * read, so it keeps its default.
     */
    protected VideoThemeItemBean(Parcel in) {
        this.mId = in.readLong();
        this.mName = in.readString();
        this.mIcon = in.readString();
        this.mUrl = in.readString();
        this.mFolderPath = in.readString();
        this.mMusicPath = in.readString();
        this.mFilterPath = in.readString();
        this.mAnimBgPath = in.readString();
        this.mFaceStickerPath = in.readString();
        this.mHasMusic = in.readByte() != 0;
        this.mHasFilter = in.readByte() != 0;
        this.mIsNewTheme = in.readByte() != 0;
        this.mHasDownload = in.readByte() != 0;
        this.mDownloadState = in.readInt();
        this.mDownloadProgress = in.readInt();
        this.mIsSelected = in.readByte() != 0;
        this.mHasQueueHistory = in.readByte() != 0;
        this.mIsDownloadRecently = in.readByte() != 0;
    }

    /**
     * Android looks this field up by name to recreate beans and arrays of beans from a Parcel.
     */
    public static final Creator<VideoThemeItemBean> CREATOR = new Creator<VideoThemeItemBean>() {
        @Override
        public VideoThemeItemBean createFromParcel(Parcel source) {
            return new VideoThemeItemBean(source);
        }

        @Override
        public VideoThemeItemBean[] newArray(int size) {
            return new VideoThemeItemBean[size];
        }
    };
}
