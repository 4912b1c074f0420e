/*
 * Describes one theme item in the theme list: its id and name, its cover, the music and zip
 * download details, and the flags the list shows (selected, downloading, progress, failure, pro,
 * applied). It decides whether the theme is on the device by looking for a music file in the music
 * directory, named from the music name, id and url extension, and for a resource directory named
 * after the zip. That resource check deletes a directory it finds incomplete. As a RewardItem2, it
 * supplies a per-theme unlock key, a reward type and an unlock type.
 */
package com.video.master.function.edit.keytheme.data;

import android.text.TextUtils;

import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.function.TrackedFunction;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;

import java.io.File;

public class OneKeyThemeData implements RewardItem2 {

    /**
     * 主题id
     */
    private int mThemeId = 0;
    /**
     * 主题名称
     */
    private String mThemeName = "";
    /**
     * 封面地址
     */
    private String mCoverPath;
    /**
     * 音乐地址
     */
    private String musicPath;
    /**
     * 下载进度
     */
    private int mProgress = -1;
    /**
     * 音乐下载地址
     */
    private String mMusicUrl = "";
    /**
     * 音乐名称
     */
    private String mMusicName = "";
    /**
     * 音乐id
     */
    private String mMusicId = "";
    /**
     * zip文件名
     */
    private String mZipName = "";
    /**
     * 主题图片地址
     */
    private String mThemePicPath = "";

    /**
     * zip下载地址
     */
    private String mZipUrl = "";
    /**
     * 是否已被选中
     */
    private boolean mIsSelected = false;
    /**
     * 是否是无效的数据
     */
    private boolean mIsNull = false;
    /**
     * 是否正在下载
     */
    private boolean mIsDownloading = false;
    /**
     * 是否展示下载进度
     */
    private boolean mIsShowProgress = false;
    /**
     * 下载是否失败
     */
    private boolean mIsDownloadFail = false;
    /**
     * 是否为PRO item
     */
    private boolean mIsPro = false;
    /**
     * 是否需要打分解锁
     */
    private boolean mIsLockForRate = false;

    private boolean mIsFreeToday = false;

    private TrackedFunction mFunction;

    /**
     * Set only by markApplied; this class never clears it.
     */
    private boolean mIsApplied = false;

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public boolean isLockForRate() {
        return mIsLockForRate;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isNullItem() {
        return mIsNull;
    }

    public boolean isFreeToday() {
        return mIsFreeToday;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public String getMusicId() {
        return mMusicId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getZipName() {
        return mZipName;
    }

    public String getZipDirPath() {
        // The zip name is appended directly to the theme directory path, and isResourceReady looks
        // for resource files at that path.
        return StoragePaths.getThemeDir() + mZipName;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public boolean isPro() {
        return mIsPro;
    }

    public boolean isShowProgress() {
        return mIsShowProgress;
    }

    public TrackedFunction getFunction() {
        return mFunction;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    public void setNull(boolean isNull) {
        mIsNull = isNull;
    }

    public void setPro(boolean pro) {
        mIsPro = pro;
    }

    public void setShowProgress(boolean showProgress) {
        mIsShowProgress = showProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setMusicUrl(String musicUrl) {
        mMusicUrl = musicUrl;
    }

    public void setMusicName(String musicName) {
        mMusicName = musicName;
    }

    public void setMusicId(String musicId) {
        mMusicId = musicId;
    }

    public void setZipName(String zipName) {
        mZipName = zipName;
    }

    public void setZipUrl(String zipUrl) {
        mZipUrl = zipUrl;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setDownloadFail(boolean downloadFail) {
        mIsDownloadFail = downloadFail;
    }

    public void setFunction(TrackedFunction function) {
        mFunction = function;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    @Override
    public String toString() {
        return "OneKeyThemeDataBean{" +
                "mThemeId=" + mThemeId +
                ", mThemeName='" + mThemeName + '\'' +
                ", mCoverPath='" + mCoverPath + '\'' +
                ", mMusicPath='" + musicPath + '\'' +
                ", mProgress=" + mProgress +
                ", mMusicUrl='" + mMusicUrl + '\'' +
                ", mMusicName='" + mMusicName + '\'' +
                ", mMusicId='" + mMusicId + '\'' +
                ", mZipName='" + mZipName + '\'' +
                ", mThemePicPath='" + mThemePicPath + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", mIsSelected=" + mIsSelected +
                ", mIsNull=" + mIsNull +
                ", mIsDownloading=" + mIsDownloading +
                ", mIsShowProgress=" + mIsShowProgress +
                ", mIsDownloadFail=" + mIsDownloadFail +
                ", mIsPro=" + mIsPro +
                ", mIsLockForRate=" + mIsLockForRate +
                ", mIsFreeToday=" + mIsFreeToday +
                ", mFunction=" + mFunction +
                '}';
    }

    /**
     * 音乐是否已下载
     */
    public boolean isMusicReady() {
        // All three music fields are required; otherwise the path is cleared and false returned.
        // When the file exists, the result comes from isResourceReady, and musicPath keeps the
        // found path even if that check fails.
        if (!hasRequiredInfo()) {
            musicPath = "";
            return false;
        }
        musicPath = StoragePaths.getMusicDir() + buildMusicFileName();
        if (FileUtils2.exists(musicPath)) {
            return isResourceReady();
        }
        musicPath = "";
        return false;
    }

    public boolean hasMusicFile() {
        // Checks only that the file exists. It does not require the music fields to be filled and
        // does not look at the zip resources, unlike isMusicReady.
        String musicPath = StoragePaths.getMusicDir() + buildMusicFileName();
        return !TextUtils.isEmpty(musicPath) && FileUtils2.exists(musicPath);
    }

    /** The theme's music and resources are on the device. */
    public boolean isDownloaded() {
        // Same result and side effects as isMusicReady, including deleting an incomplete resource
        // directory.
        return isMusicReady();
    }

    /** The theme was put on the edited video. */
    public void markApplied() {
        mIsApplied = true;
    }

    public boolean isApplied() {
        return mIsApplied;
    }

    public boolean isAvailable() {
        // Availability is decided by ShortThemeManager from the id alone.
        return ShortThemeManager.getInstance().isAvailable(mThemeId);
    }

    public boolean isResourceReady() {
        // An item with neither a zip name nor a zip url needs no resources, so it counts as ready.
        if (TextUtils.isEmpty(mZipName) && TextUtils.isEmpty(mZipUrl)) {
            return true;
        }
        File tlsDir = new File(getZipDirPath());
        File[] files = tlsDir.listFiles();
        // listFiles returns null for a missing path or a non-directory, so the count becomes 0.
        // For example, theme 18703 with 138 files fails and its directory is deleted; any other
        // theme passes with at least one file.
        int count = files == null ? 0 : files.length;
        // 主题 18703 需要 139 个资源文件才算完整
        if (!tlsDir.exists() || !tlsDir.isDirectory() || count <= 0 || mThemeId == 18703 && count != 139) {
            // 删除不完整的资源目录
            FileUtils2.deleteDir(tlsDir.getPath());
            return false;
        }
        return true;
    }

    public boolean hasRequiredInfo() {
        // True only when id, name and url are all non-empty.
        return !TextUtils.isEmpty(mMusicId) &&
                !TextUtils.isEmpty(mMusicName) &&
                !TextUtils.isEmpty(mMusicUrl);
    }

    /**
     * isMusicReady and hasMusicFile both look up the file by this name, so changing the format
     * changes which downloaded file they find.
     */
    public String buildMusicFileName() {
        String fileName;
        // The extension is taken from the last '.' in the url. For example, name "Sun", id "12"
        // and a url ending in "track.aac" give "Sun_12.aac". With no dot after the last '/', ".mp3" is used.
        if (TextUtils.isEmpty(mMusicUrl) || mMusicUrl.lastIndexOf(".") <= mMusicUrl.lastIndexOf("/")) {
            fileName = mMusicName + "_" + mMusicId + ".mp3";
        } else {
            fileName = mMusicName + "_" + mMusicId + mMusicUrl.substring(mMusicUrl.lastIndexOf("."));
        }
        return fileName;
    }

    @Override
    public String convertUnlockKey() {
        // Each theme id unlocks separately; for example, id 7 gives "one_key_theme_id_7".
        return "one_key_theme_id_" + mThemeId;
    }

    @Override
    public String getRewardType() {
        return "edit_one_key_theme";
    }

    @Override
    public RewardUnlockType getUnlockType() {
        // Every theme item returns the same whole-day unlock type.
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }
}
