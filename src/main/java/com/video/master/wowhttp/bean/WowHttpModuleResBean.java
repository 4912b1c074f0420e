/*
 * A Parcelable entry of a module: id, name, icon, banner, description, extra, url, images and a
 * list of WowHttpResourceBean items. fillFromJson writes JSON values into a bean the caller
 * supplies. It creates each item with cls.newInstance and fills it through
 * WowHttpResourceBean.fillFromJson. The parcel methods share one field order.
 */
package com.video.master.wowhttp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WowHttpModuleResBean<T extends WowHttpResourceBean> implements Parcelable {
    public static final Creator<WowHttpModuleResBean> CREATOR = new Creator<WowHttpModuleResBean>() {
        @Override
        public WowHttpModuleResBean createFromParcel(Parcel parcel) {
            return new WowHttpModuleResBean(parcel);
        }

        @Override
        public WowHttpModuleResBean[] newArray(int size) {
            return new WowHttpModuleResBean[size];
        }
    };
    protected String banner;
    protected List<T> contents;
    protected String description;
    protected String extra;
    protected String icon;
    protected long id;
    protected String images;
    protected String name;
    protected String url;

    public WowHttpModuleResBean() {
        // The list starts empty, so getContents is non-null until setContents replaces it.
        this.contents = new ArrayList();
    }

    /**
     * Fills and returns the same instance it is given; a null bean throws
     * IllegalArgumentException, while empty text or "{}" returns it unchanged. cls needs an
     * accessible no-argument constructor, or newInstance throws to the caller.
     */
    public static <T extends WowHttpResourceBean> WowHttpModuleResBean<T> fillFromJson(String json, WowHttpModuleResBean<T> wowHttpModuleResBean, Class<T> cls) throws InstantiationException, IllegalAccessException {
        WowHttpResourceBean content;
        if (wowHttpModuleResBean == null) {
            throw new IllegalArgumentException("bean can not be null");
        }
        if (TextUtils.isEmpty(json) || "{}".equals(json)) {
            return wowHttpModuleResBean;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optLong and optString fall back to 0 and "" for absent keys, which overwrite any
            // values the bean already held.
            wowHttpModuleResBean.setId(object.optLong("id"));
            wowHttpModuleResBean.setName(object.optString("name"));
            wowHttpModuleResBean.setIcon(object.optString("icon"));
            wowHttpModuleResBean.setBanner(object.optString("banner"));
            wowHttpModuleResBean.setDescription(object.optString("description"));
            wowHttpModuleResBean.setExtra(object.optString("extra"));
            wowHttpModuleResBean.setUrl(object.optString("url"));
            try {
                wowHttpModuleResBean.setImages(object.optString("images"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray contents = object.optJSONArray("contents");
            // Without a non-empty "contents" array the bean keeps whatever list it already had.
            if (contents == null || contents.length() == 0) {
                return wowHttpModuleResBean;
            }
            int length = contents.length();
            ArrayList contentList = new ArrayList();
            for (int i = 0; i < length; i++) {
                JSONObject item = contents.getJSONObject(i);
                // Each item gets its own instance of cls, so the list holds the caller's subtype
                // even though it is filled by the base-class parser.
                content = cls.newInstance();
                WowHttpResourceBean.fillFromJson(item, content);
                contentList.add(content);
            }
            wowHttpModuleResBean.setContents(contentList);
            return wowHttpModuleResBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return wowHttpModuleResBean;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBanner() {
        return this.banner;
    }

    public List<T> getContents() {
        return this.contents;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getIcon() {
        return this.icon;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Decimal text of the id, for example 42 gives "42" and an unset id gives "0".
     */
    public String getIdString() {
        return this.id + "";
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setContents(List<T> contents) {
        this.contents = contents;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GoHttpModuleResBean{mId=" + this.id + ", mName='" + this.name + "', mIcon='" + this.icon + "', mBanner='" + this.banner + "', mDescription='" + this.description + "', mExtra='" + this.extra + "', mContents=" + this.contents + ", mUrl=" + this.url + ", mImages=" + this.images + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.icon);
        parcel.writeString(this.banner);
        parcel.writeString(this.description);
        parcel.writeString(this.extra);
        parcel.writeString(this.url);
        parcel.writeString(this.images);
        // Must mirror the Parcel constructor: id, name, icon, banner, description, extra, url,
        // images, then the typed list.
        parcel.writeTypedList(this.contents);
    }

    protected WowHttpModuleResBean(Parcel parcel) {
        this.contents = new ArrayList();
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.icon = parcel.readString();
        this.banner = parcel.readString();
        this.description = parcel.readString();
        this.extra = parcel.readString();
        this.url = parcel.readString();
        this.images = parcel.readString();
        // Items come back through WowHttpResourceBean.CREATOR, so a subtype used in fillFromJson
        // is not kept across a parcel.
        this.contents = (ArrayList) parcel.createTypedArrayList(WowHttpResourceBean.CREATOR);
    }
}
