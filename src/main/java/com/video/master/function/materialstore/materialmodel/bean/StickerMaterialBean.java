/*
 * Holds one downloadable sticker material, unpacking the inherited extra and description JSON and
 * the inherited contents list into typed fields and keeping its own download state. parseAll runs
 * the three parsers in the order extra, detail, resources. For id 6036 it then replaces the cover
 * and show images, so that override beats whatever the resources supplied. The bean is a
 * Parcelable whose writer and Parcel constructor list the fields in the same order after the
 * superclass data, with dynamicSticker last on both sides.
 */
package com.video.master.function.materialstore.materialmodel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sticker Material bean
 */
public class StickerMaterialBean extends WowHttpModuleResBean<WowHttpResourceBean> {

    /**
     * Read from extra's "spanCount"; optInt gives 0 when the key is absent.
     */
    protected int spanCount;

    protected String materialPath;

    protected boolean newSticker;

    protected String coverUrl;

    protected String materialUrl;

    protected String detailDesc;

    /**
     * Replaced by parseResources, setShowImgUrls or the 6036 override. After the first or the last
     * of these it is a fixed-size Arrays.asList view.
     */
    protected List<String> showImgUrls = new ArrayList<>();

    protected boolean innerSticker;

    /**
     * HAVE_NOT_DOWNLOAD for a new bean; null after reading a parcel that held the -1 marker.
     */
    private MaterialDownloadState downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;

    private float downloadProgress;

    protected boolean dynamicSticker = false;

    public StickerMaterialBean() {
    }

    public boolean isDynamicSticker() {
        return dynamicSticker;
    }

    public boolean isInnerSticker() {
        return innerSticker;
    }

    public boolean isNewSticker() {
        return newSticker;
    }

    /**
     * Skips a blank or "{}" description. Otherwise detailDesc becomes the "desc" value, or "" if
     * that key is missing. Malformed JSON leaves it unchanged and the error is only printed.
     */
    public void parseDetailInfo() {
        if (TextUtils.isEmpty(description) || "{}".equals(description)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(description);
            detailDesc = json.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same skip rule as parseDetailInfo. Each missing key yields false or 0, so parsing
     * can clear a flag set earlier, for example through setInnerSticker.
     */
    public void parseExtraInfo() {
        if (TextUtils.isEmpty(extra) || "{}".equals(extra)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(extra);
            newSticker = json.optBoolean("newSticker");
            spanCount = json.optInt("spanCount");
            innerSticker = json.optBoolean("innerSticker");
            dynamicSticker = json.optBoolean("dynamicSticker");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries with an empty name are skipped. Names starting with "material" supply materialUrl,
     * and names starting with "show" supply the cover and image list, with later matches
     * overwriting earlier ones. Unlike the magic bean, no video URL is taken.
     */
    public void parseResources() {
        if (contents == null || contents.size() == 0) {
            return;
        }

        String shows;
        String[] shows_arr;
        for (WowHttpResourceBean bean : contents) {
            if (TextUtils.isEmpty(bean.getName())) {
                continue;
            }
            if (bean.getName().startsWith("material")) {
                materialUrl = bean.getUrl();
            } else if (bean.getName().startsWith("show")) {
                coverUrl = bean.getIcon();
                shows = bean.getImages();
                // Splits on "#" and drops trailing empty parts, so "a#b#" gives [a, b]. A value
                // made only of separators gives an empty array and keeps the previous list.
                shows_arr = shows.split("#");
                if (shows_arr != null && shows_arr.length > 0) {
                    showImgUrls = Arrays.asList(shows_arr);
                }
            }
        }
    }

    /**
     * A later parseAll overwrites this value when a "show" entry exists or the id is 6036.
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public void setInnerSticker(boolean innerSticker) {
        this.innerSticker = innerSticker;
    }

    /**
     * Stores the given list object itself, so later changes made by the caller show through.
     */
    public void setShowImgUrls(List<String> showImgUrls) {
        this.showImgUrls = showImgUrls;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        return "StickerMaterialBean{" +
                "mSpanCount=" + spanCount +
                ", mMaterialPath='" + materialPath + '\'' +
                ", mNewSticker=" + newSticker +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mMaterialUrl='" + materialUrl + '\'' +
                ", mDetailDesc='" + detailDesc + '\'' +
                ", mShowImgUrls=" + showImgUrls +
                ", mIsInnerSticker=" + innerSticker +
                ",mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                "} " + super.toString();
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.spanCount);
        dest.writeString(this.materialPath);
        dest.writeByte(this.newSticker ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverUrl);
        dest.writeString(this.materialUrl);
        dest.writeString(this.detailDesc);
        dest.writeStringList(this.showImgUrls);
        dest.writeByte(this.innerSticker ? (byte) 1 : (byte) 0);
        // Sent by ordinal, with -1 for null. The reader indexes values(), so the enum order must
        // be the same on both sides.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        dest.writeFloat(this.downloadProgress);
        dest.writeByte(this.dynamicSticker ? (byte) 1 : (byte) 0);
    }

    public List<String> getShowImgUrls() {
        return showImgUrls;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Call only after the inherited id, extra, description and contents are filled.
     */
    public void parseAll() {
        parseExtraInfo();
        parseDetailInfo();
        parseResources();

        // Sticker 6036 takes its cover and show images from the manager
        if(String.valueOf(id).equals("6036")){
            coverUrl = StickerMaterialManager.COVER_URL;
            showImgUrls = Arrays.asList(StickerMaterialManager.SHOW_IMG_URLS);
        }
    }

    /**
     * Reads the fields in writeToParcel's order, and the last byte read decides dynamicSticker.
     */
    protected StickerMaterialBean(Parcel in) {
        super(in);
        this.dynamicSticker = false;

        this.spanCount = in.readInt();
        this.materialPath = in.readString();
        this.newSticker = in.readByte() != 0;
        this.coverUrl = in.readString();
        this.materialUrl = in.readString();
        this.detailDesc = in.readString();
        this.showImgUrls = in.createStringArrayList();
        this.innerSticker = in.readByte() != 0;
        int tmpDownloadState = in.readInt();
        this.downloadState = tmpDownloadState == -1 ? null : MaterialDownloadState.values()[tmpDownloadState];
        this.downloadProgress = in.readFloat();
        this.dynamicSticker = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StickerMaterialBean> CREATOR = new Parcelable.Creator<StickerMaterialBean>() {
        @Override
        public StickerMaterialBean createFromParcel(Parcel source) {
            return new StickerMaterialBean(source);
        }

        @Override
        public StickerMaterialBean[] newArray(int size) {
            return new StickerMaterialBean[size];
        }
    };
}
