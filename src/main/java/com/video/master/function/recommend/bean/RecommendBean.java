/*
 * Data holder for one daily recommendation item, covering its type, display texts, links and
 * images, Facebook page data, ad module id, notify time, map id and the time window in which it is
 * valid. It can cross process or component boundaries as a Parcel: writeToParcel and the Parcel
 * constructor keep one shared field order, and CREATOR rebuilds instances from it. It also
 * implements Serializable. isAvailable checks a given time against the inclusive window, and
 * toString prints both bounds.
 */
package com.video.master.function.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * 每日推荐实体类
 */
public class RecommendBean implements Parcelable, Serializable {

    /* 类型 */
    private RecommendType type;
    /* 标题 */
    private String title;

    /* 副标题 */
    private String subtitle;

    /* 描述文案 */
    private String description;

    /* 按钮文字 */
    private String buttonText;

    /* url */
    private String url;
    private String ftpUrl;

    /* 预览图片 */
    private String previewUrl;

    /* app 图标 */
    private String iconUrl;

    /* fb 打开所需 */
    private String fbPageId;
    private String fbPagePath;

    /* 广告模块 id */
    private int adModuleId;

    /* 通知推送时间 */
    private String notifyTime;

    /* 地图ID */
    private String mapId;

    /* 有效时间段 开始时间 */
    private long startTimeMillis;
    /* 有效时间段 结束时间 */
    private long endTimeMillis;

    /**
     * Leaves type null and both window bounds at 0, so until the setters run, isAvailable is true
     * only for time 0.
     */
    public RecommendBean() {
    }

    /**
     * Sets only the type; every other field keeps its default, so the window is still 0 to 0.
     */
    public RecommendBean(RecommendType type) {
        this.type = type;
    }

    public int getAdModuleId() {
        return adModuleId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public String getFbPageId() {
        return fbPageId;
    }

    public String getFbPagePath() {
        return fbPagePath;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMapId() {
        return mapId;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public RecommendType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 是否在有效时间段内
     */
    public boolean isAvailable(long timeMillis) {
        // Every call logs the start, the given time and the end as formatted dates at error level
        // before comparing them.
        DebugLog.error("AbTestCenterServiceHelper", "mStartTimeMillis : " + TimeFormat.formatDateTime(startTimeMillis));
        DebugLog.error("AbTestCenterServiceHelper", "timeMillis : " + TimeFormat.formatDateTime(timeMillis));
        DebugLog.error("AbTestCenterServiceHelper", "mEndTimeMillis : " + TimeFormat.formatDateTime(endTimeMillis));
        // Both bounds are inclusive. With start 1000 and end 2000, times 1000 and 2000 are
        // available and 2001 is not. When end is before start, no time passes.
        return startTimeMillis <= timeMillis && endTimeMillis >= timeMillis;
    }

    public void setAdModuleId(int adModuleId) {
        this.adModuleId = adModuleId;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    public void setFbPageId(String fbPageId) {
        this.fbPageId = fbPageId;
    }

    public void setFbPagePath(String fbPagePath) {
        this.fbPagePath = fbPagePath;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(RecommendType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each window bound is printed as raw millis followed by its Date text in the default time
        // zone.
        return "RecommendBean{" +
                "mType=" + type +
                ", mTitle='" + title + '\'' +
                ", mSubtitle='" + subtitle + '\'' +
                ", mDescription='" + description + '\'' +
                ", mButtonText='" + buttonText + '\'' +
                ", mUrl='" + url + '\'' +
                ", mFtpUrl='" + ftpUrl + '\'' +
                ", mPreviewUrl='" + previewUrl + '\'' +
                ", mIconUrl='" + iconUrl + '\'' +
                ", mFbPageId='" + fbPageId + '\'' +
                ", mFbPagePath='" + fbPagePath + '\'' +
                ", mAdModuleId=" + adModuleId +
                ", mNotifyTime='" + notifyTime + '\'' +
                ", mMapId='" + mapId + '\'' +
                ", mStartTimeMillis=" + startTimeMillis + " " + (new Date(startTimeMillis)) +
                ", mEndTimeMillis=" + endTimeMillis + " " + (new Date(endTimeMillis)) +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the Parcel constructor exactly. mapId comes last,
        // after the two longs, not in declaration order. The type is written as its int code, so a
        // type must be set before writing.
        dest.writeInt(type.getValue());
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(buttonText);
        dest.writeString(url);
        dest.writeString(ftpUrl);
        dest.writeString(previewUrl);
        dest.writeString(iconUrl);
        dest.writeString(fbPageId);
        dest.writeString(fbPagePath);
        dest.writeInt(adModuleId);
        dest.writeString(notifyTime);
        dest.writeLong(startTimeMillis);
        dest.writeLong(endTimeMillis);
        dest.writeString(mapId);
    }

    protected RecommendBean(Parcel in) {
        // A code that fromValue does not know becomes null, so a bean read back can hold a null
        // type.
        type = RecommendType.fromValue(in.readInt());
        title = in.readString();
        subtitle = in.readString();
        description = in.readString();
        buttonText = in.readString();
        url = in.readString();
        ftpUrl = in.readString();
        previewUrl = in.readString();
        iconUrl = in.readString();
        fbPageId = in.readString();
        fbPagePath = in.readString();
        adModuleId = in.readInt();
        notifyTime = in.readString();
        startTimeMillis = in.readLong();
        endTimeMillis = in.readLong();
        mapId = in.readString();
    }

    /**
     * Required by Parcelable; it rebuilds beans through the protected Parcel constructor.
     */
    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel source) {
            return new RecommendBean(source);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new RecommendBean[size];
        }
    };
}
