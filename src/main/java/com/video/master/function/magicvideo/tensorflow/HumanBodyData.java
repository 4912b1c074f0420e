/*
 * Parcelable pair of paths handed to the magic video screen after segmentation. sourcePath is the
 * photo that was segmented, and resultPath is the saved cut-out image.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.utils.file.FileUtils2;

public class HumanBodyData implements Parcelable {

    private String sourcePath;
    private String resultPath;

    public HumanBodyData(String sourcePath, String resultPath) {
        this.sourcePath = sourcePath;
        this.resultPath = resultPath;
    }

    public String getResultPath() {
        return resultPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean isResultValid(){
        // True only when both files still exist at the time of the call, not just when the paths
        // were set.
        return FileUtils2.exists(resultPath) && FileUtils2.exists(sourcePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are read back in the same order by HumanBodyData(Parcel), so changing one
        // side means changing the other.
        dest.writeString(this.sourcePath);
        dest.writeString(this.resultPath);
    }

    public HumanBodyData() {
    }

    protected HumanBodyData(Parcel in) {
        this.sourcePath = in.readString();
        this.resultPath = in.readString();
    }

    public static final Creator<HumanBodyData> CREATOR = new Creator<HumanBodyData>() {
        @Override
        public HumanBodyData createFromParcel(Parcel source) {
            return new HumanBodyData(source);
        }

        @Override
        public HumanBodyData[] newArray(int size) {
            return new HumanBodyData[size];
        }
    };
}
