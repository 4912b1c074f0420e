/*
 * Describes one art filter: its ids, name, class type, cover URL, pay flag and optional resource
 * package URL. The same object is parcelled, observes DownloadState2 changes, which it copies into
 * its MagicViewStatus, and acts as a RewardItem2 with a per-filter unlock key unlocked for a whole
 * day. Intensity, the resource extractor and the view status are transient and not parcelled.
 * Field initialisers recreate them with defaults on every new instance, including one built from a
 * Parcel. The download folder path is built from the filter name, and isResourceDownloaded checks
 * that folder.
 */
package com.video.master.function.edit.artfilter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;

import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.magicvideo.entity.MagicViewStatus;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.file.FileUtils2;

/**
 * ===============================================
 * Describe: 艺术滤镜配置信息
 * ===============================================
 */
@Keep
public class ArtFilterConfig implements Parcelable, Observer<DownloadState2>, RewardItem2 {
    
    public static final Creator<ArtFilterConfig> CREATOR = new Creator<ArtFilterConfig>() {
        @Override
        public ArtFilterConfig createFromParcel(Parcel in) {
            return new ArtFilterConfig(in);
        }
        
        @Override
        public ArtFilterConfig[] newArray(int size) {
            return new ArtFilterConfig[size];
        }
    };
    
    // 艺术滤镜原始id
    private String mOriginId;
    // 艺术滤镜id
    private String mFilterId;
    // 艺术滤镜名称
    private String mFilterName;
    // 艺术类型
    private int mArtClassType;
    // 封面缩略图
    private String mCoverUrl;
    // 是否需要付费
    private boolean mNeedPay;
    // 资源包下载地址
    private String mResUrl;
    
    // 滤镜强度，默认1.0
    private transient float mIntensity = 1f;
    //资源提取类
    private transient ArtStickerConfigLoader mResourceExtractor = new ArtStickerConfigLoader(this);
    // 视图状态
    private transient MagicViewStatus mViewStatus = MagicViewStatus.create();
    
    public ArtFilterConfig(String filterId, String filterName, String iconUrl, int artClassType, boolean needPay) {
        this.mFilterId = filterId;
        this.mFilterName = filterName;
        this.mCoverUrl = iconUrl;
        this.mArtClassType = artClassType;
        this.mNeedPay = needPay;
    }
    
    @Override
    public String convertUnlockKey() {
        // The key includes the filter id, so id "12" gives "art_filter_12" and each filter unlocks
        // separately.
        return "art_filter_" + mFilterId;
    }
    
    public int getArtClassType() {
        return mArtClassType;
    }
    
    public String getCoverUrl() {
        return mCoverUrl;
    }
    
    public String getDownloadFolderName() {
        return mFilterName;
    }
    
    public String getDownloadFolderPath() {
        // The folder is named after the filter name, not the id, so two configs with the same name
        // resolve to the same folder.
        return StoragePaths.getArtFilterFolderPath() + getDownloadFolderName();
    }
    
    public String getFilterId() {
        return mFilterId;
    }
    
    public String getFilterName() {
        return mFilterName;
    }
    
    public float getIntensity() {
        return mIntensity;
    }
    
    public String getOriginId() {
        return mOriginId;
    }
    
    public String getResUrl() {
        return mResUrl;
    }
    
    public ArtStickerConfigLoader getResourceExtractor() {
        return mResourceExtractor;
    }
    
    @Override
    public String getRewardType() {
        return "edit_art_filter";
    }
    
    @Override
    public RewardUnlockType getUnlockType() {
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }
    
    public MagicViewStatus getViewStatus() {
        return mViewStatus;
    }
    
    public boolean isNeedPay() {
        return mNeedPay;
    }
    
    /**
     * A filter with no resource URL counts as downloaded. Otherwise the folder must exist and hold
     * at least one entry, and its contents are not checked further.
     */
    public boolean isResourceDownloaded() {
        if (TextUtils.isEmpty(mResUrl)) { // 无资源包
            return true;
        }
        String resDir = getDownloadFolderPath();
        return FileUtils2.exists(resDir) && !FileUtils2.isFolderEmpty(resDir);
    }
    
    public boolean isSupportAdjustIntensity() {
        return ArtFilterFactory.isCustomFilter(this);
    }
    
    public void setArtClassType(int artClassType) {
        this.mArtClassType = artClassType;
    }
    
    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }
    
    public void setFilterId(String filterId) {
        this.mFilterId = filterId;
    }
    
    public void setFilterName(String filterName) {
        this.mFilterName = filterName;
    }
    
    /**
     * No range check happens here; any float is stored as given.
     */
    public void setIntensity(float intensity) {
        this.mIntensity = intensity;
    }
    
    public void setNeedPay(boolean needPay) {
        this.mNeedPay = needPay;
    }
    
    public void setOriginId(String originId) {
        this.mOriginId = originId;
    }
    
    public void setResUrl(String resUrl) {
        this.mResUrl = resUrl;
    }
    
    @Override
    public String toString() {
        // Lists only the origin id, id, name and class type; URLs and the pay flag are left out.
        return "cfg{" +
                "mOriginId='" + mOriginId + '\'' +
                ", id='" + getFilterId() + '\'' +
                ", name='" + getFilterName() + '\'' +
                ", artClassType=" + getArtClassType() +
                '}';
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, name, cover URL, class type, pay flag as one byte, resource URL,
        // origin id. The Parcel constructor reads in this same order.
        dest.writeString(mFilterId);
        dest.writeString(mFilterName);
        dest.writeString(mCoverUrl);
        dest.writeInt(mArtClassType);
        dest.writeByte(mNeedPay ? (byte) 1 : (byte) 0);
        dest.writeString(mResUrl);
        dest.writeString(mOriginId);
    }
    
    @Override
    public void onChanged(DownloadState2 downloadState) {
        mViewStatus.setState(downloadState);
    }
    
    /**
     * Leaves every parcelled field null, zero or false, while the transient fields still get their
     * initialiser defaults.
     */
    public ArtFilterConfig() {
    }
    
    protected ArtFilterConfig(Parcel in) {
        mFilterId = in.readString();
        mFilterName = in.readString();
        mCoverUrl = in.readString();
        mArtClassType = in.readInt();
        // Any non-zero byte reads back as true, matching the 1 or 0 written above.
        mNeedPay = in.readByte() != 0;
        mResUrl = in.readString();
        mOriginId = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
}
