/*
 * A Parcelable module holding id, name, icon, extra and a list of WowHttpModuleResBean entries.
 * fromJson builds it from JSON and hands each entry of "contents" to
 * WowHttpModuleResBean.fillFromJson. writeToParcel and the Parcel constructor must read and write
 * the fields in the same order.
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

public class WowHttpModuleModuleBean<T extends WowHttpModuleResBean> implements Parcelable {
    public static final Creator<WowHttpModuleModuleBean> CREATOR = new Creator<WowHttpModuleModuleBean>() {
        @Override
        public WowHttpModuleModuleBean createFromParcel(Parcel parcel) {
            return new WowHttpModuleModuleBean(parcel);
        }

        @Override
        public WowHttpModuleModuleBean[] newArray(int size) {
            return new WowHttpModuleModuleBean[size];
        }
    };
    protected List<T> contents;
    protected String extra;
    protected String icon;
    protected long id;
    protected String name;

    public WowHttpModuleModuleBean() {
        // contents starts as an empty list, so a bean whose JSON has no entries still returns a
        // non-null list from getContents.
        this.contents = new ArrayList();
    }

    protected WowHttpModuleModuleBean(Parcel parcel) {
        this.contents = new ArrayList();
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.icon = parcel.readString();
        this.extra = parcel.readString();
        // Entries are rebuilt with WowHttpModuleResBean.CREATOR, so after unparcelling they are
        // instances of that class, not of a subclass passed to fromJson.
        this.contents = (ArrayList) parcel.createTypedArrayList(WowHttpModuleResBean.CREATOR);
    }

    /**
     * Never returns null. Empty input, "{}" or malformed JSON yields a bean with whatever fields
     * were set before the failure. cls must have an accessible no-argument constructor, or
     * newInstance throws to the caller. itemClass is passed on for each entry's items.
     */
    public static <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> WowHttpModuleModuleBean<T> fromJson(String json, Class<T> cls, Class<E> itemClass) throws InstantiationException, IllegalAccessException {
        WowHttpModuleModuleBean wowHttpModuleModuleBean = new WowHttpModuleModuleBean();
        if (TextUtils.isEmpty(json) || "{}".equals(json)) {
            return wowHttpModuleModuleBean;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Missing keys give the opt defaults: 0 for id and "" for the strings.
            wowHttpModuleModuleBean.setId(object.optLong("id"));
            wowHttpModuleModuleBean.setName(object.optString("name"));
            wowHttpModuleModuleBean.setIcon(object.optString("icon"));
            wowHttpModuleModuleBean.setExtra(object.optString("extra"));
            JSONArray contents = object.optJSONArray("contents");
            // With no "contents" array or an empty one, the initial empty list stays in place.
            if (contents == null || contents.length() == 0) {
                return wowHttpModuleModuleBean;
            }
            int length = contents.length();
            ArrayList contentList = new ArrayList();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws JSONException for a non-object entry; the catch then
                // returns the bean with its scalar fields set and contents still empty, because
                // setContents runs only after the loop.
                JSONObject item = contents.getJSONObject(i);
                WowHttpModuleResBean content = cls.newInstance();
                WowHttpModuleResBean.fillFromJson(item.toString(), content, itemClass);
                contentList.add(content);
            }
            wowHttpModuleModuleBean.setContents(contentList);
            return wowHttpModuleModuleBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return wowHttpModuleModuleBean;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<T> getContents() {
        return this.contents;
    }

    public void setContents(List<T> contents) {
        this.contents = contents;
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.icon);
        parcel.writeString(this.extra);
        // The order must match the Parcel constructor: id, name, icon, extra, then the typed list.
        parcel.writeTypedList(this.contents);
    }
}
