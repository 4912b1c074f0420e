/*
 * One entry of the magic video list: its id, cover, resource and gif zip URLs, and a paid flag. It
 * also holds three transient helpers, made lazily, for its local file path, its UI state and its
 * displayed resource.
 */
package com.video.master.function.magicvideo.entity;

import androidx.annotation.Keep;

import com.video.master.utils.StoragePaths;

/**
 * 魔法视频实体
 */
@Keep
public class MagicVideoListData {

    private int mMagicId;
    private String mCoverUrl;
    private String mResourceUrl;
    private boolean mNeedPay;
    private String mGifZipUrl;

    //封装魔法视频文件路径
    private transient MagicFilePathData mFilePathData;
    //ui描述状态
    private transient MagicViewStatus mViewStatus;
    //封装资源显示
    private transient MagicResource mResource;

    /**
     * Created on the first call and then reused, so the path is fixed from the magic id at that
     * moment; a later setMagicId does not change it.
     */
    public MagicFilePathData getFilePathData() {
        if (mFilePathData == null) {
            mFilePathData = new MagicFilePathData(this);
        }
        return mFilePathData;
    }

    public String getGifLocalPath() {
        // For id 20868 this gives the magic directory followed by "20868_gif/magic_preview.gif".
        return StoragePaths.getMagicVideoDir() + mMagicId + "_gif/magic_preview.gif";
    }

    public String getGifZipUrl() {
        return mGifZipUrl;
    }

    public int getMagicId() {
        return mMagicId;
    }

    public MagicResource getResource() {
        if (mResource == null) {
            mResource = new MagicResource();
        }
        return mResource;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public MagicViewStatus getViewStatus() {
        // Made on first use, so every caller shares one status object per entry.
        if (mViewStatus == null) {
            mViewStatus = new MagicViewStatus();
        }
        return mViewStatus;
    }

    public boolean isNeedPay() {
        return mNeedPay;
    }

    public boolean sameMagicId(MagicVideoListData magicVideoListData){
        // False for null; otherwise only the ids are compared.
        return magicVideoListData != null && magicVideoListData.getMagicId() == this.mMagicId;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void setGifZipUrl(String gifZipUrl) {
        mGifZipUrl = gifZipUrl;
    }

    public void setMagicId(int magicId) {
        mMagicId = magicId;
    }

    public void setNeedPay(boolean needPay) {
        mNeedPay = needPay;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    @Override
    public String toString() {
        return "MagicVideoListData{" +
                "mMagicId=" + mMagicId +
                ", mCoverUrl='" + mCoverUrl + '\'' +
                ", mResourceUrl='" + mResourceUrl + '\'' +
                ", mNeedPay=" + mNeedPay +
                ", mGifZipUrl='" + mGifZipUrl + '\'' +
                '}';
    }
}
