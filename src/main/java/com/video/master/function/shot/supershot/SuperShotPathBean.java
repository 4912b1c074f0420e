package com.video.master.function.shot.supershot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where one super-shot material lies on disk: its animated background (the guide video), its
 * music and its holder picture, with the material's id and name.
 */
public class SuperShotPathBean implements Parcelable {
    private String animBgPath;
    private String musicPath;
    private String holderPath;
    private String id;
    private String name;
    private String subtitle;

    public SuperShotPathBean() {
    }

    protected SuperShotPathBean(Parcel in) {
        animBgPath = in.readString();
        musicPath = in.readString();
        holderPath = in.readString();
        id = in.readString();
        name = in.readString();
        subtitle = in.readString();
    }

    public static final Creator<SuperShotPathBean> CREATOR = new Creator<SuperShotPathBean>() {
        @Override
        public SuperShotPathBean createFromParcel(Parcel in) {
            return new SuperShotPathBean(in);
        }

        @Override
        public SuperShotPathBean[] newArray(int size) {
            return new SuperShotPathBean[size];
        }
    };

    public void setAnimBgPath(String animBgPath) {
        this.animBgPath = animBgPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setHolderPath(String holderPath) {
        this.holderPath = holderPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The guide video's folder (the animated background). */
    public String getVideoPath() {
        return animBgPath;
    }

    /** The holder picture. */
    public String getImagePath() {
        return holderPath;
    }

    /** The music's folder. */
    public String getAudioPath() {
        return musicPath;
    }

    /** The text shown under the shot; materials carry none of their own. */
    public String getSubtitle() {
        return subtitle;
    }

    /** The material's name, shown as the segment's label. */
    public String getLabel() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(animBgPath);
        dest.writeString(musicPath);
        dest.writeString(holderPath);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(subtitle);
    }
}
