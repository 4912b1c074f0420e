/*
 * Describes a video made of numbered scene frames: the frame count, a shared frame duration with
 * per-frame overrides, the start point in the full audio, the file name prefix and a loop flag.
 * Gson fills it from the annotated keys, and Parcelable carries it between components.
 * getFrameDuration and getTotalDuration both derive timing from the shared duration plus the
 * override list.
 */
package com.video.master.function.joke.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VideoSceneData implements Parcelable {

    /**
     * Builds a fixed sample of 100 frames of 50 each, with frame 99 lasting 100000, so
     * getTotalDuration gives 5000 + (100000 - 50) = 104950.
     */
    public static VideoSceneData createTest() {
        VideoSceneData data = new VideoSceneData();
        data.mSceneCount = 100;
        data.mCommonDuration = 50;
        data.mFilePrefix = "floating_heart";
        data.mStartTime = 0;

        ExtraFrameInfo extraFrameInfo = new ExtraFrameInfo();
        extraFrameInfo.frameIndex = 99;
        extraFrameInfo.duration = 100 * 1000;

        List<ExtraFrameInfo> infoList = new ArrayList<>();
        infoList.add(extraFrameInfo);
        data.mExtraFrameInfo = infoList;

        return data;
    }

    public int getSceneCount() {
        return mSceneCount;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public String getFilePrefix() {
        return mFilePrefix;
    }

    public int getFrameDuration(int frameIndex) {
        // An index outside 0 to mSceneCount - 1 gives 0. Otherwise the first override for that
        // index with a positive duration wins, and every other frame uses mCommonDuration.
        if (frameIndex < 0 || frameIndex >= mSceneCount) return 0;

        if (ListUtils.isEmpty(mExtraFrameInfo)) return mCommonDuration;

        for (ExtraFrameInfo info : mExtraFrameInfo) {
            if (info.frameIndex == frameIndex && info.duration > 0) return info.duration;
        }
        return mCommonDuration;
    }

    /**
     * 获取总得视频时长
     */
    public int getTotalDuration() {
        // Starts with every frame at the common duration, then each override swaps one common
        // duration for its own. For example, 100 frames of 50 and one override of 100000 give
        // 104950. Each list entry is counted as it stands, whatever its index or duration, and a
        // negative sum is clamped to 0.
        int total = mSceneCount * mCommonDuration;

        if (ListUtils.isEmpty(mExtraFrameInfo)) return total;

        for (ExtraFrameInfo info : mExtraFrameInfo) {
            total += info.duration - mCommonDuration;
        }
        return total < 0 ? 0 : total;
    }

    @SerializedName("count")
    private int mSceneCount; //一共有多少个场景
    @SerializedName("duration")
    private int mCommonDuration; //公共帧时长
    @SerializedName("startTime")
    private int mStartTime; //这一段视频中在完整音频中开始的位置
    @SerializedName("filePrefix")
    private String mFilePrefix; //所有场景文件名都以此为前缀

    @SerializedName("extra_frame")
    private List<ExtraFrameInfo> mExtraFrameInfo;

    public boolean isDataValid(){
        // Needs a positive frame duration and count, a non-negative start and a non-empty prefix;
        // the override list and loop flag are not checked.
        return mCommonDuration > 0 && mStartTime >= 0 && mSceneCount > 0 && !TextUtils.isEmpty(mFilePrefix);
    }

    @SerializedName("loop")
    private boolean mLooping; //是否循环播放的

    public boolean isLooping() {
        return mLooping;
    }

    public static class ExtraFrameInfo implements Parcelable {
        @SerializedName("frameIndex")
        private int frameIndex;
        @SerializedName("duration")
        private int duration;

        public static final Creator<ExtraFrameInfo> CREATOR = new Creator<ExtraFrameInfo>() {
            @Override
            public ExtraFrameInfo createFromParcel(Parcel in) {
                return new ExtraFrameInfo(in);
            }

            @Override
            public ExtraFrameInfo[] newArray(int size) {
                return new ExtraFrameInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // frameIndex is written before duration, and the Parcel constructor below reads them
            // in that same order.
            dest.writeInt(this.frameIndex);
            dest.writeInt(this.duration);
        }

        public ExtraFrameInfo() {
        }

        protected ExtraFrameInfo(Parcel in) {
            this.frameIndex = in.readInt();
            this.duration = in.readInt();
        }
    }


    public VideoSceneData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below, since
        // reordering either side shifts every later value. The loop flag goes out as one byte, 1
        // or 0.
        dest.writeInt(this.mCommonDuration);
        dest.writeInt(this.mStartTime);
        dest.writeInt(this.mSceneCount);
        dest.writeString(this.mFilePrefix);
        dest.writeTypedList(this.mExtraFrameInfo);
        dest.writeByte(this.mLooping ? (byte) 1 : (byte) 0);
    }

    protected VideoSceneData(Parcel in) {
        this.mCommonDuration = in.readInt();
        this.mStartTime = in.readInt();
        this.mSceneCount = in.readInt();
        this.mFilePrefix = in.readString();
        // createTypedArrayList mirrors writeTypedList and rebuilds each entry through
        // ExtraFrameInfo.CREATOR.
        this.mExtraFrameInfo = in.createTypedArrayList(ExtraFrameInfo.CREATOR);
        this.mLooping = in.readByte() != 0;
    }

    public static final Parcelable.Creator<VideoSceneData> CREATOR = new Parcelable.Creator<VideoSceneData>() {
        @Override
        public VideoSceneData createFromParcel(Parcel source) {
            return new VideoSceneData(source);
        }

        @Override
        public VideoSceneData[] newArray(int size) {
            return new VideoSceneData[size];
        }
    };
}
