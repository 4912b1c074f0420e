/*
 * Describes one tab of the sticker panel. A tab is built either empty or from a store material,
 * and no icon resource is set when it comes from the store. Its state is 0 until setStickers or
 * refresh sees a non-empty sticker list. Only its own fields go into a Parcel, so a tab read back
 * from a Parcel starts with an empty sticker list but keeps the state it was written with. As a
 * reward item, it unlocks for a whole day under a key built from its reward type and id.
 */
package com.video.master.function.edit.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.ad.data.RewardItem2;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.ad.data.RewardUnlockType;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the sticker panel: a built-in category (its stickers are given) or one from the
 * material store (its zip downloads into {@code <categoryDir>/<folderName>}). State 0 is not yet
 * downloaded. Only the category's own fields are parcelled; its stickers are loaded again.
 */
public class TextStickerCategoryBean implements Parcelable, RewardItem2 {
    /**
     * Every category uses this same folder name as its parent directory.
     */
    private static final String CATEGORY_DIR = "sticker";

    private long id;
    private String name;
    private int iconRes;
    private String iconUrl;
    private String downloadUrl;
    private int spanCount;
    /**
     * Carried through a Parcel as it is. A tab read back with state 1 keeps that state until
     * refresh runs against its empty list and sets it back to 0.
     */
    private int state;
    private boolean isNew;
    private boolean isAnimated;
    private boolean isLocal;
    /**
     * Starts empty, so refresh works on a new tab, and so does a tab rebuilt from a Parcel.
     */
    private List<TextBean> textBeans = new ArrayList<>();

    public TextStickerCategoryBean() {
    }

    /**
     * Copies only the store's fields. The state stays 0 and the sticker list stays empty until
     * stickers are set.
     */
    public TextStickerCategoryBean(StickerMaterialBean material) {
        id = material.getId();
        name = material.getName();
        iconUrl = material.getCoverUrl();
        downloadUrl = material.getMaterialUrl();
        spanCount = material.getSpanCount();
        isNew = material.isNewSticker();
        isAnimated = material.isDynamicSticker();
        isLocal = material.isInnerSticker();
    }

    /**
     * Reads in the same order writeToParcel writes. The sticker list is never read, so it stays
     * empty.
     */
    protected TextStickerCategoryBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        iconRes = in.readInt();
        iconUrl = in.readString();
        downloadUrl = in.readString();
        spanCount = in.readInt();
        state = in.readInt();
        isNew = in.readByte() != 0;
        isAnimated = in.readByte() != 0;
        isLocal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(iconRes);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(spanCount);
        dest.writeInt(state);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isAnimated ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextStickerCategoryBean> CREATOR = new Creator<TextStickerCategoryBean>() {
        @Override
        public TextStickerCategoryBean createFromParcel(Parcel in) {
            return new TextStickerCategoryBean(in);
        }

        @Override
        public TextStickerCategoryBean[] newArray(int size) {
            return new TextStickerCategoryBean[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /** 0 while the category's files are not on the device, 1 once they are. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public boolean isDynamic() {
        return isAnimated;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getCategoryDir() {
        return CATEGORY_DIR;
    }

    /** The folder that the category's zip unpacks into: its id. */
    public String getFolderName() {
        // An id of 12, for example, gives "12", so that category's files sit under sticker/12.
        return String.valueOf(id);
    }

    public List<TextBean> getTextBeans() {
        return textBeans;
    }

    /**
     * Replaces the list but does not call refresh, so the state stays as it was. setStickers does
     * call refresh.
     */
    public void setTexts(List<TextBean> texts) {
        textBeans = texts;
    }

    public void setStickers(List<TextBean> stickers) {
        textBeans = stickers;
        refresh();
    }

    /** A category whose stickers are at hand counts as downloaded. */
    public void refresh() {
        // Compares only against an empty list. For example, a list of 3 stickers gives 1 and an
        // empty list gives 0.
        state = textBeans.isEmpty() ? 0 : 1;
    }

    @Override
    public String getRewardType() {
        return "edit_sticker";
    }

    @Override
    public RewardUnlockType getUnlockType() {
        // The unlock lasts for the whole day.
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }

    @Override
    public String convertUnlockKey() {
        // An id of 12, for example, gives the key "edit_sticker_12".
        return getRewardType() + "_" + id;
    }

    @Override
    public String toString() {
        return "TextStickerCategoryBean{id=" + id + ", name=" + name + ", state=" + state + "}";
    }
}
