/*
 * A Parcelable resource that can nest: scalar fields, an extension taken from its url, and child
 * resources with a matching list of their urls. fillFromJson reads the scalars, derives the
 * extension, then walks "contents" recursively to build children and urls together. writeToParcel
 * and the Parcel constructor share one field order, and children are rebuilt recursively through
 * CREATOR.
 */
package com.video.master.wowhttp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WowHttpResourceBean implements Parcelable {
    public static final Creator<WowHttpResourceBean> CREATOR = new Creator<WowHttpResourceBean>() {
        @Override
        public WowHttpResourceBean createFromParcel(Parcel parcel) {
            return new WowHttpResourceBean(parcel);
        }

        @Override
        public WowHttpResourceBean[] newArray(int size) {
            return new WowHttpResourceBean[size];
        }
    };
    /**
     * children and urls stay null after the no-argument constructor until fillFromJson finds a
     * non-empty "contents"; getContents returns children.
     */
    protected List<WowHttpResourceBean> children;
    protected String description;
    protected String extension;
    protected String extra;
    protected String icon;
    protected long id;
    protected String images;
    protected String name;
    protected String url;
    protected List<String> urls;

    public WowHttpResourceBean() {
    }

    /**
     * The extension is the substring from the url's last '.', dot included: "media/clip.mp4" gives
     * ".mp4". An empty url or one without a dot leaves extension as it was.
     */
    private static <T extends WowHttpResourceBean> void parseExtension(T t) {
        if (TextUtils.isEmpty(t.getUrl()) || !t.getUrl().contains(".")) {
            return;
        }
        t.setExtension(t.getUrl().substring(t.getUrl().lastIndexOf(".")));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<WowHttpResourceBean> getContents() {
        return this.children;
    }

    public String getDescription() {
        return this.description;
    }

    public String getExtension() {
        return this.extension;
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

    public String getImages() {
        return this.images;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public List<String> getUrls() {
        return this.urls;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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
        return "GoHttpResourceBean{mId=" + this.id + ", mName='" + this.name + "', mIcon='" + this.icon + "', mUrl='" + this.url + "', mImages='" + this.images + "', mDescription='" + this.description + "', mExtra='" + this.extra + "'}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.icon);
        parcel.writeString(this.url);
        parcel.writeString(this.images);
        parcel.writeString(this.description);
        parcel.writeString(this.extra);
        parcel.writeString(this.extension);
        parcel.writeTypedList(this.children);
        // Must mirror the Parcel constructor: id, name, icon, url, images, description, extra,
        // extension, children, urls.
        parcel.writeStringList(this.urls);
    }

    protected WowHttpResourceBean(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.icon = parcel.readString();
        this.url = parcel.readString();
        this.images = parcel.readString();
        this.description = parcel.readString();
        this.extra = parcel.readString();
        this.extension = parcel.readString();
        // Each child is rebuilt by this same CREATOR, so nesting depth is kept across a parcel.
        this.children = parcel.createTypedArrayList(CREATOR);
        this.urls = parcel.createStringArrayList();
    }

    /**
     * Null arguments throw IllegalArgumentException; otherwise t itself is filled and returned.
     */
    public static <T extends WowHttpResourceBean> T fillFromJson(JSONObject object, T t) {
        if (object == null || t == null) {
            throw new IllegalArgumentException("argument can not be null");
        }
        String text = object.toString();
        // An empty JSON object returns t untouched, without resetting any fields to the opt
        // defaults.
        if (TextUtils.isEmpty(text) || "{}".equals(text)) {
            return t;
        }
        t.setId(object.optLong("id"));
        t.setName(object.optString("name"));
        t.setIcon(object.optString("icon"));
        t.setUrl(object.optString("url"));
        t.setImages(object.optString("images"));
        t.setDescription(object.optString("description"));
        t.setExtra(object.optString("extra"));
        // The extension is derived only after url is set, so it reflects this JSON's url.
        parseExtension(t);
        JSONArray contents = object.optJSONArray("contents");
        // With no non-empty "contents", urls and children keep their previous values, null for a
        // fresh bean.
        if (contents == null || contents.length() == 0) {
            return t;
        }
        try {
            int length = contents.length();
            ArrayList urls = new ArrayList();
            ArrayList children = new ArrayList();
            for (int i = 0; i < length; i++) {
                JSONObject item = contents.getJSONObject(i);
                // urls runs parallel to children: index i holds item i's "url", or "" when it is
                // missing.
                urls.add(item.optString("url"));
                // Children are always plain WowHttpResourceBean whatever T is, and the recursive
                // call fills their own children and urls.
                WowHttpResourceBean child = new WowHttpResourceBean();
                fillFromJson(item, child);
                children.add(child);
            }
            t.urls = urls;
            t.children = children;
            return t;
        } catch (Exception e) {
            return t;
        }
    }
}
