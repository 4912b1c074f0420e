/*
 * Holds one folder's name, its path and three thumbnail lists (videos, photos, and all files
 * combined), and carries them between Android components as a Parcelable. Each list getter
 * replaces a null list with an empty one, so callers always get a non-null list even when the
 * Parcel constructor has read a null list. The getters return the bean's own lists, so changes
 * made by callers alter the bean itself. NAME_ORDER sorts folders by name, ignoring case.
 */
package com.video.master.function.videolist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.function.home.ThumbnailBean;

import java.util.ArrayList;
import java.util.Comparator;

public class VideoPhotoFolderBean implements Parcelable {

    /**
     * 依据名称进行排序比较
     */
    public static final Comparator<VideoPhotoFolderBean> NAME_ORDER = new NameComparator();

    private String name = "";//文件夹名称
    private String path = "";//文件夹的路径
    private ArrayList<ThumbnailBean> videos = new ArrayList<>();
    private ArrayList<ThumbnailBean> photos = new ArrayList<>();
    //文件夹里所有的文件视频和图片
    private ArrayList<ThumbnailBean> allThumbnails = new ArrayList<>();

    public ArrayList<ThumbnailBean> getAllThumbnails() {
        if (allThumbnails == null) {
            allThumbnails = new ArrayList<>();
        }
        return allThumbnails;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<ThumbnailBean> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    public ArrayList<ThumbnailBean> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    /**
     * The name and path are stored as given, so passing null replaces the empty-string defaults.
     */
    public VideoPhotoFolderBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, path, videos, photos, allThumbnails) must match the read order in
        // the Parcel constructor; changing one side without the other mixes the fields up when the
        // bean is read back.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.allThumbnails);
    }

    protected VideoPhotoFolderBean(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.videos = in.createTypedArrayList(ThumbnailBean.CREATOR);
        this.photos = in.createTypedArrayList(ThumbnailBean.CREATOR);
        this.allThumbnails = in.createTypedArrayList(ThumbnailBean.CREATOR);
    }

    public static final Parcelable.Creator<VideoPhotoFolderBean> CREATOR = new Parcelable.Creator<VideoPhotoFolderBean>() {
        @Override
        public VideoPhotoFolderBean createFromParcel(Parcel source) {
            return new VideoPhotoFolderBean(source);
        }

        @Override
        public VideoPhotoFolderBean[] newArray(int size) {
            return new VideoPhotoFolderBean[size];
        }
    };

    private static class NameComparator implements Comparator<VideoPhotoFolderBean> {
        @Override
        public int compare(VideoPhotoFolderBean o1, VideoPhotoFolderBean o2) {
            // A null o2 returns 1 and a null o1 facing a non-null o2 returns -1, so null beans
            // sort ahead of the others.
            if (o1 == null || o2 == null) {
                return (o2 == null) ? 1 : -1;
            }
            // Case is ignored, so "Apple" and "apple" compare equal and "b" sorts before "C"; both
            // names must be non-null for CASE_INSENSITIVE_ORDER.
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
        }
    }
}
