/*
 * Describes one recommended item: its texts, links, a page reference, an ad module id and an
 * active time window. It can tell whether a given moment falls inside that window, and
 * RecommendRoot filters its list through isAvailable and getType. Instances move between
 * components as a Parcelable. writeToParcel writes the fields one by one, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Being Serializable too,
 * they can also pass through standard Java serialization.
 */
package com.video.master.remote.dailyrecommend;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;

import java.io.Serializable;
import java.util.Date;

public class RecommendBean implements Parcelable, Serializable{
    /**
     * In a parcel the type travels as its int code and is restored with RecommendType.fromValue.
     * writeToParcel calls getValue on it directly, so it must be non-null when writing.
     */
    private RecommendType type;

    private String title;
    private String subtitle;
    private String description;
    private String buttonText;

    private String url;
    private String ftpUrl;
    private String previewUrl;
    private String iconUrl;

    private String fbPageId;
    private String fbPagePath;

    private int adModuleId;
    private String notifyTime;
    private String mapId;

    /**
     * Both bounds are epoch milliseconds, as the Date conversion in toString shows. They default
     * to 0, so an instance whose window is never set is available only at time 0.
     */
    private long startTimeMillis;
    private long endTimeMillis;

    /**
     * Leaves type null, so setType must run before this instance is written to a parcel.
     */
    public RecommendBean() {
    }

    public RecommendBean( RecommendType type ) {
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
     * Logs the three times at error level on every call, then applies bounds that include both
     * ends. With start 1000 and end 2000, the times 1000 and 2000 return true, while 999 and 2001
     * return false. If the end comes before the start, no time qualifies.
     */
    public boolean isAvailable( long timeMillis ) {
        DebugLog.e( "AbTestCenterServiceHelper", "mStartTimeMillis : " + TimeFormat.formatDateTime( startTimeMillis ) );
        DebugLog.e( "AbTestCenterServiceHelper", "timeMillis : " + TimeFormat.formatDateTime( timeMillis ) );
        DebugLog.e( "AbTestCenterServiceHelper", "mEndTimeMillis : " + TimeFormat.formatDateTime( endTimeMillis ) );
        if( startTimeMillis <= timeMillis && endTimeMillis >= timeMillis ) {
            return true;
        } else {
            return false;
        }
    }

    public void setAdModuleId( int adModuleId ) {
        this.adModuleId = adModuleId;
    }

    public void setButtonText( String buttonText ) {
        this.buttonText = buttonText;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public void setEndTimeMillis( long endTimeMillis ) {
        this.endTimeMillis = endTimeMillis;
    }

    public void setFbPageId( String fbPageId ) {
        this.fbPageId = fbPageId;
    }

    public void setFbPagePath( String fbPagePath ) {
        this.fbPagePath = fbPagePath;
    }

    public void setFtpUrl( String ftpUrl ) {
        this.ftpUrl = ftpUrl;
    }

    public void setIconUrl( String iconUrl ) {
        this.iconUrl = iconUrl;
    }

    public void setMapId( String mapId ) {
        this.mapId = mapId;
    }

    public void setNotifyTime( String notifyTime ) {
        this.notifyTime = notifyTime;
    }

    public void setPreviewUrl( String previewUrl ) {
        this.previewUrl = previewUrl;
    }

    public void setStartTimeMillis( long startTimeMillis ) {
        this.startTimeMillis = startTimeMillis;
    }

    public void setSubtitle( String subtitle ) {
        this.subtitle = subtitle;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setType( RecommendType type ) {
        this.type = type;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes. Both times appear twice, as raw
        // milliseconds and as a Date rendered in the default time zone.
        return "RecommendBean{" +
                "mType=" + type +
                ", mTitle='" + title + "'" +
                ", mSubtitle='" + subtitle + "'" +
                ", mDescription='" + description + "'" +
                ", mButtonText='" + buttonText + "'" +
                ", mUrl='" + url + "'" +
                ", mFtpUrl='" + ftpUrl + "'" +
                ", mPreviewUrl='" + previewUrl + "'" +
                ", mIconUrl='" + iconUrl + "'" +
                ", mFbPageId='" + fbPageId + "'" +
                ", mFbPagePath='" + fbPagePath + "'" +
                ", mAdModuleId=" + adModuleId +
                ", mNotifyTime='" + notifyTime + "'" +
                ", mMapId='" + mapId + "'" +
                ", mStartTimeMillis=" + startTimeMillis + " " + new Date( startTimeMillis ) +
                ", mEndTimeMillis=" + endTimeMillis + " " + new Date( endTimeMillis ) +
                '}';
    }

    /**
     * 手动序列化
     */
    public static final Parcelable.Creator<RecommendBean> CREATOR = new Parcelable.Creator<RecommendBean>() {

        // The Android framework looks this object up by the exact name CREATOR to rebuild
        // instances from a parcel, so it must stay public, static and final under that name.
        @Override
        public RecommendBean createFromParcel( Parcel in ) {
            return new RecommendBean( in );
        }

        @Override
        public RecommendBean[] newArray( int size ) {
            // Returns an array of the requested size filled with nulls, which the framework then
            // populates.
            return new RecommendBean[size];
        }

    };

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The write order here must match the read order in RecommendBean(Parcel) item by item.
        // mapId goes last even though it is declared before the times, so a new field must be
        // added at the same position in both methods.
        dest.writeInt( type.getValue() );
        dest.writeString( title );
        dest.writeString( subtitle );
        dest.writeString( description );
        dest.writeString( buttonText );
        dest.writeString( url );
        dest.writeString( ftpUrl );
        dest.writeString( previewUrl );
        dest.writeString( iconUrl );
        dest.writeString( fbPageId );
        dest.writeString( fbPagePath );
        dest.writeInt( adModuleId );
        dest.writeString( notifyTime );
        // The times are written as longs and read back as longs. Reading them with any other width
        // would shift every later value.
        dest.writeLong( startTimeMillis );
        dest.writeLong( endTimeMillis );
        dest.writeString( mapId );
    }

    /**
     * Rebuilds an instance in exactly the order writeToParcel used; CREATOR calls it for each
     * incoming parcel.
     */
    protected  RecommendBean( Parcel in ) {
        // An int code outside 0 to 6 gives a null type instead of throwing.
        this.type = RecommendType.fromValue( in.readInt() );
        this.title = in.readString();
        this.subtitle = in.readString();
        this.description = in.readString();
        this.buttonText = in.readString();
        this.url = in.readString();
        this.ftpUrl = in.readString();
        this.previewUrl = in.readString();
        this.iconUrl = in.readString();
        this.fbPageId = in.readString();
        this.fbPagePath = in.readString();
        this.adModuleId = in.readInt();
        this.notifyTime = in.readString();
        this.startTimeMillis = in.readLong();
        this.endTimeMillis = in.readLong();
        this.mapId = in.readString();
    }
}
