/*
 * Holds one media item: its path, uri, date, size, type, duration and display details. compareTo
 * orders items by date, newest first. getDurationText formats the duration and caches the text.
 * Parcelable writes and reads the fields in one fixed order. The duration, its cached text and the
 * multi-select flag are not in the parcel, so a parceled copy has them at their defaults.
 */
package com.video.master.function.home;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class ThumbnailBean implements Parcelable, Comparable<ThumbnailBean> {
    private String path = "";
    /**
     * Sort key for compareTo; larger values sort first.
     */
    private long date;
    private boolean checked = false;
    private Uri uri;
    private int degree = 0;
    private int type = 0;
    /**
     * Both -1 and 0 mean no duration and format to empty text.
     */
    private long durationMs;
    private int width;
    private int height;
    private boolean canSelect = true;
    private long size;

    /**
     * Cache filled by getDurationText; it is not written to the parcel.
     */
    private String durationText;
    private boolean multiSelected = false;
    private long sampleRate;
    private int channel;
    private String title;

    public ThumbnailBean() {
    }

    private String formatDuration() {
        if (durationMs == -1 || durationMs == 0) {
            return "";
        }
        // Minutes and seconds are remainders: whole hours are taken out of the minutes, and whole
        // minutes out of the seconds.
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        long min = TimeUnit.MILLISECONDS.toMinutes(durationMs) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs));
        long sec = TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs));
        String videoDurationInTimeFormat;
        // Hours show only when hours are non-zero: 3,723,000 ms gives hours 1, min 2, sec 3,
        // shown as "01:02:03".
        if (hours != 0) {
            videoDurationInTimeFormat =
                    String.format("%02d:%02d:%02d", hours, min, sec);
        } else {
            // Below an hour, 65,000 ms gives min 1 and sec 5, shown as "01:05". Anything under one
            // second, such as 500 ms, gives 0 and 0 and is shown as "00:01".
            if (min == 0 && sec == 0) {
                videoDurationInTimeFormat = "00:01";
            } else {
                videoDurationInTimeFormat =
                        String.format("%02d:%02d", min, sec);
            }

        }
        return videoDurationInTimeFormat;
    }

    @Override
    public int compareTo(@NonNull ThumbnailBean another) {
        // Reversed from natural order, so Collections.sort puts the newest date first. Equal dates
        // compare as 0.
        if (this.date < another.date) {
            return 1;
        } else if (this.date == another.date) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }


    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getDurationText() {
        // The cache is kept only when non-empty, so a duration of 0 or -1 is formatted again on
        // every call. Once text exists, later setDurationMs calls do not change it.
        if (TextUtils.isEmpty(durationText)) {
            durationText = formatDuration();
        }
        return durationText;
    }

    @Deprecated
    public boolean isCanSelect() {
        return canSelect;
    }

    public boolean isMultiSelected() {
        return multiSelected;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMultiSelected(boolean multiSelected) {
        this.multiSelected = multiSelected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "ThumbnailBean{" +
                "mPath='" + path + '\'' +
                ", mDate=" + date +
                ", mIsChecked=" + checked +
                ", mUri=" + uri +
                ", mDegree=" + degree +
                ", mType=" + type +
                ", mVideoDuration=" + durationMs +
                ", mWidth=" + width +
                ", mHeight=" + height +
                ", mIsCanSelect=" + canSelect +
                ", mVideoDurationInTimeFormat='" + durationText + '\'' +
                ", mMultiSelected=" + multiSelected +
                ", mSampleRate=" + sampleRate +
                ", mChannel=" + channel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field.
        // uri must be non-null, because its string form is written. Booleans are written as 1 or
        // 0.
        dest.writeString(path);
        dest.writeLong(date);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(uri.toString());
        dest.writeInt(degree);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(canSelect ? 1 : 0);
        dest.writeLong(sampleRate);
        dest.writeInt(channel);
        dest.writeString(title);
        dest.writeLong(size);
    }

    /**
     * Rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
        @Override
        public ThumbnailBean createFromParcel(Parcel source) {
            return new ThumbnailBean(source);
        }

        @Override
        public ThumbnailBean[] newArray(int size) {
            return new ThumbnailBean[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes. For the two flags, any int other than 1
     * reads as false, and the uri is rebuilt by parsing its string.
     */
    public ThumbnailBean(Parcel in) {
        path = in.readString();
        date = in.readLong();
        checked = in.readInt() == 1;
        uri = Uri.parse(in.readString());
        degree = in.readInt();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        canSelect = in.readInt() == 1;
        sampleRate = in.readLong();
        channel = in.readInt();
        title = in.readString();
        size = in.readLong();
    }
}
