/*
 * A rectangle in pixel coordinates, kept with the size of the picture it was measured on, so it
 * can be rescaled to another picture and passed between components as a Parcelable.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceRect implements Parcelable {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public final int picWidth;
    public final int picHeight;

    public FaceRect(int picWidth, int picHeight) {
        this.picWidth = picWidth;
        this.picHeight = picHeight;
    }

    /**
     * Float division keeps the half pixel: left 3 and right 6 give 4.5.
     */
    public float getCenterX() {
        return (this.left + this.right) / 2f;
    }

    public float getCenterY() {
        return (this.top + this.bottom) / 2f;
    }

    /**
     * Rescales each edge by the ratio of the new picture size to the old one, using float math so
     * the division does not truncate. For example, left 200 on a 1000-wide picture becomes 100 on
     * a 500-wide one.
     */
    public FaceRect scale(int namePicWidth, int namePicHeight){
        FaceRect nameFaceRect = new FaceRect(namePicWidth, namePicHeight);
        nameFaceRect.left = (int) (left * 1f / picWidth * namePicWidth);
        nameFaceRect.top = (int) (top * 1f / picHeight * namePicHeight);
        nameFaceRect.right = (int) (right * 1f / picWidth * namePicWidth);
        nameFaceRect.bottom = (int) (bottom * 1f / picHeight * namePicHeight);
        return nameFaceRect;
    }

    /**
     * Width and height are plain differences, so an inverted rectangle gives a negative value.
     */
    public int getArea() {
        return getWidth() * getHeight();
    }

    public int getHeight() {
        return bottom - top;
    }

    public int getWidth() {
        return right - left;
    }

    public int getPicArea() {
        return picWidth * picHeight;
    }

    @Override
    public String toString() {
        return "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", picWidth=" + picWidth +
                ", picHeight=" + picHeight
                ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in FaceRect(Parcel): left, top, right, bottom,
        // picWidth, picHeight.
        dest.writeInt(this.left);
        dest.writeInt(this.top);
        dest.writeInt(this.right);
        dest.writeInt(this.bottom);
        dest.writeInt(this.picWidth);
        dest.writeInt(this.picHeight);
    }

    /**
     * Rebuilds an instance written by writeToParcel; being a constructor, it can assign the final
     * picture sizes.
     */
    protected FaceRect(Parcel in) {
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
        this.picWidth = in.readInt();
        this.picHeight = in.readInt();
    }

    public static final Creator<FaceRect> CREATOR = new Creator<FaceRect>() {
        @Override
        public FaceRect createFromParcel(Parcel source) {
            return new FaceRect(source);
        }

        @Override
        public FaceRect[] newArray(int size) {
            return new FaceRect[size];
        }
    };
}
