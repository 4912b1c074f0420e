/*
 * Holds one downloadable magic material. The inherited JSON strings extra and description, and the
 * inherited contents list, are unpacked into typed fields by three parsers, and the bean also
 * keeps its own download state. parseAll runs the parsers in the order extra, detail, resources.
 * None of them reads another's output, and each returns early on empty input, so any one can also
 * be called alone. The bean moves between components as a Parcelable, so writeToParcel and the
 * Parcel constructor must list the fields in the same order after the superclass data.
 */
package com.video.master.function.materialstore.materialmodel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Magic material bean
 */
public class MagicMaterialBean extends WowHttpModuleResBean<WowHttpResourceBean> {

    protected long oldId;

    protected String coverUrl;

    protected boolean newMagic;

    /**
     * Kept as text from extra; isFree treats only the exact string "1" as free.
     */
    protected String price;

    protected String intro;

    protected String category;

    protected String materialUrl;

    protected String detailDesc;

    protected String videoUrl;

    /**
     * Starts as an empty ArrayList, but parseResources replaces it with Arrays.asList over the
     * split array, which is fixed-size, so add or remove on that list throws.
     */
    protected List<String> showImgUrls = new ArrayList<>();

    protected String materialPath;

    protected String videoPath;

    private boolean innerMagic;

    /**
     * HAVE_NOT_DOWNLOAD for a new bean, but null after reading a parcel that carried the -1
     * marker.
     */
    private MaterialDownloadState downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;

    private float downloadProgress;
    private long currentDownloadBytes;


    public MagicMaterialBean() {
    }

    public List<String> getShowImgUrls() {
        return showImgUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Call only after the inherited extra, description and contents are filled, because each
     * parser reads just those.
     */
    public void parseAll() {
        parseExtraInfo();
        parseDetailInfo();
        parseResources();
    }

    public boolean isInnerMagic() {
        return innerMagic;
    }

    public boolean isNewMagic() {
        return newMagic;
    }

    /**
     * False when price is null (extra never parsed) or "" (key missing, since optString returns an
     * empty string), so only an explicit "1" counts as free.
     */
    public boolean isFree() {
        return "1".equals(price);
    }

    /**
     * A blank description or the literal "{}" leaves intro, category and detailDesc untouched.
     * Once parsing runs, a missing key sets its field to "" rather than null.
     */
    public void parseDetailInfo() {
        // JSON
        if (TextUtils.isEmpty(description) || "{}".equals(description)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(description);
            intro = json.optString("intro");
            category = json.optString("category");
            detailDesc = json.optString("desc");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same skip rule as parseDetailInfo. Missing keys give 0, false or "", and malformed
     * JSON changes nothing.
     */
    public void parseExtraInfo() {
        // JSON
        if (TextUtils.isEmpty(extra) || "{}".equals(extra)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(extra);
            oldId = json.optLong("oldId");
            newMagic = json.optBoolean("newMagic");
            price  = json.optString("price");
            innerMagic = json.optBoolean("innerMagic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every entry. A name starting with "material" supplies materialUrl, and one starting
     * with "show" supplies the preview images, cover and video. When several entries match, the
     * last one wins.
     */
    public void parseResources(){
        if (contents == null || contents.size() == 0) {
            return;
        }

        for (WowHttpResourceBean bean : contents) {
            if (bean != null && !TextUtils.isEmpty(bean.getName())) {

                if (bean.getName().startsWith("material")) {
                    materialUrl = bean.getUrl();
                } else if (bean.getName().startsWith("show")) {
                    String shows = bean.getImages();
                    // Splitting on "#" drops trailing empty parts: "a.jpg#b.jpg#" gives [a.jpg,
                    // b.jpg].
                    String[] shows_arr = shows.split("#");
                    // split never returns null. The length test matters for text made only of
                    // separators, such as "##", which splits to an empty array and keeps the
                    // previous list.
                    if (shows_arr != null && shows_arr.length > 0) {
                        showImgUrls = Arrays.asList(shows_arr);
                    }

                    coverUrl = bean.getIcon();

                    videoUrl = bean.getUrl();
                }
            }
        }
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "MagicMaterialBean{" +
                "mOldId=" + oldId +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mIsNew=" + newMagic +
                ", mPrice='" + price + '\'' +
                ", mIntro='" + intro + '\'' +
                ", mMaterialUrl='" + materialUrl + '\'' +
                ", mDetailDesc='" + detailDesc + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mShowImgUrls=" + showImgUrls +
                ", mMaterialPath='" + materialPath + '\'' +
                ", mVideoPath='" + videoPath + '\'' +
                ", mIsInnerMagic=" + innerMagic +
                ", mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                ", mCurrentDownloadBytes=" + currentDownloadBytes +
                "} " + super.toString();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, matching the super(in) call that opens the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.oldId);
        dest.writeString(this.coverUrl);
        dest.writeByte(this.newMagic ? (byte) 1 : (byte) 0);
        dest.writeString(this.price);
        dest.writeString(this.intro);
        dest.writeString(this.category);
        dest.writeString(this.materialUrl);
        dest.writeString(this.detailDesc);
        dest.writeString(this.videoUrl);
        dest.writeStringList(this.showImgUrls);
        dest.writeString(this.materialPath);
        dest.writeString(this.videoPath);
        dest.writeByte(this.innerMagic ? (byte) 1 : (byte) 0);
        // The enum is sent by ordinal, with -1 for null. The reader indexes
        // MaterialDownloadState.values(), so both sides rely on the same constant order.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        dest.writeFloat(this.downloadProgress);
        dest.writeLong(this.currentDownloadBytes);
    }

    public String getIntro() {
        return intro;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public long getOldId() {
        return oldId;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; any mismatch would
     * shift every later value.
     */
    protected MagicMaterialBean(Parcel in) {
        super(in);
        this.oldId = in.readLong();
        this.coverUrl = in.readString();
        this.newMagic = in.readByte() != 0;
        this.price = in.readString();
        this.intro = in.readString();
        this.category = in.readString();
        this.materialUrl = in.readString();
        this.detailDesc = in.readString();
        this.videoUrl = in.readString();
        // createStringArrayList rebuilds an ArrayList, so after unparceling the list is resizable
        // again.
        this.showImgUrls = in.createStringArrayList();
        this.materialPath = in.readString();
        this.videoPath = in.readString();
        this.innerMagic = in.readByte() != 0;
        int tmpDownloadState = in.readInt();
        this.downloadState = tmpDownloadState == -1 ? null : MaterialDownloadState.values()[tmpDownloadState];
        this.downloadProgress = in.readFloat();
        this.currentDownloadBytes = in.readLong();
    }

    public static final Parcelable.Creator<MagicMaterialBean> CREATOR = new Parcelable.Creator<MagicMaterialBean>() {
        @Override
        public MagicMaterialBean createFromParcel(Parcel source) {
            return new MagicMaterialBean(source);
        }

        @Override
        public MagicMaterialBean[] newArray(int size) {
            return new MagicMaterialBean[size];
        }
    };
}
