/*
 * Holds one art-filter category: a name, an id, the list of ArtFilterConfig entries in it and a
 * selection flag. It is passed through a Parcel by writing and reading the name, the typed filter
 * list and the id in that order. mSelected is transient and not parcelled, so an unparcelled copy
 * always starts unselected.
 */
package com.video.master.function.edit.artfilter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

/**
 * ===============================================
 * Describe: 艺术滤镜分类实体
 * ===============================================
 */
@Keep
public class ArtCategoryConfig implements Parcelable {
    
    // 分类名
    private String mCategoryName;
    // 滤镜配置列表
    private List<ArtFilterConfig> mFilterConfigs;
    // 分类ID
    private long mId;
    // 是否有选中
    private transient boolean mSelected;
    
    public ArtCategoryConfig() {
    }
    
    /**
     * Reads must follow the exact order used in writeToParcel; changing one side without the other
     * shifts every later field.
     */
    protected ArtCategoryConfig(Parcel in) {
        mCategoryName = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        mFilterConfigs = in.createTypedArrayList(ArtFilterConfig.CREATOR);
        mId = in.readLong();
    }
    
    public static final Creator<ArtCategoryConfig> CREATOR = new Creator<ArtCategoryConfig>() {
        @Override
        public ArtCategoryConfig createFromParcel(Parcel in) {
            return new ArtCategoryConfig(in);
        }
        
        @Override
        public ArtCategoryConfig[] newArray(int size) {
            return new ArtCategoryConfig[size];
        }
    };
    
    public String getCategoryName() {
        return mCategoryName;
    }
    
    public List<ArtFilterConfig> getFilterConfigs() {
        return mFilterConfigs;
    }
    
    public long getId() {
        return mId;
    }
    
    public boolean isSelected() {
        return mSelected;
    }
    
    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }
    
    public void setFilterConfigs(List<ArtFilterConfig> filterConfigs) {
        this.mFilterConfigs = filterConfigs;
    }
    
    public void setId(long id) {
        this.mId = id;
    }
    
    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategoryName);
        // Each filter is written through its own writeToParcel, so ArtFilterConfig's field order
        // must also stay in step with its parcel constructor.
        dest.writeTypedList(mFilterConfigs);
        dest.writeLong(mId);
    }
}
