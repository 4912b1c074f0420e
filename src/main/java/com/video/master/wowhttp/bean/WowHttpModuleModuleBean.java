package com.video.master.wowhttp.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top level of a parsed module: id, name, icon, extra and a list of module entries. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
public class WowHttpModuleModuleBean<T extends WowHttpModuleResBean> implements Parcelable {
    public static final Creator<WowHttpModuleModuleBean> CREATOR = new Creator<WowHttpModuleModuleBean>() {
        @Override
        public WowHttpModuleModuleBean createFromParcel(Parcel parcel) {
            return new WowHttpModuleModuleBean(parcel);
        }

        @Override
        public WowHttpModuleModuleBean[] newArray(int i) {
            return new WowHttpModuleModuleBean[i];
        }
    };
    protected List<T> contents;
    protected String extra;
    protected String icon;
    protected long id;
    protected String name;

    public WowHttpModuleModuleBean() {
        this.contents = new ArrayList();
    }

    protected WowHttpModuleModuleBean(Parcel parcel) {
        this.contents = new ArrayList();
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.icon = parcel.readString();
        this.extra = parcel.readString();
        // Entries are rebuilt through the base WowHttpModuleResBean CREATOR, so a subclass T that
        // was written is read back as the base type.
        this.contents = (ArrayList) parcel.createTypedArrayList(WowHttpModuleResBean.CREATOR);
    }

    /**
     * Never returns null. Empty input, "{}" or malformed JSON yields a bean with whatever fields
     * were set before the failure. cls must have an accessible no-argument constructor, or
     * newInstance throws to the caller. cls2 is passed on for each entry's items.
     */
    public static <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> WowHttpModuleModuleBean<T> fromJson(String str, Class<T> cls, Class<E> cls2) throws InstantiationException, IllegalAccessException {
        WowHttpModuleModuleBean wowHttpModuleModuleBean = new WowHttpModuleModuleBean();
        if (TextUtils.isEmpty(str) || "{}".equals(str)) {
            return wowHttpModuleModuleBean;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            wowHttpModuleModuleBean.setId(jSONObject.optLong("id"));
            wowHttpModuleModuleBean.setName(jSONObject.optString("name"));
            wowHttpModuleModuleBean.setIcon(jSONObject.optString("icon"));
            wowHttpModuleModuleBean.setExtra(jSONObject.optString("extra"));
            JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("contents");
            // A missing or empty "contents" keeps the empty list created by the constructor.
            if (jSONArrayOptJSONArray == null || jSONArrayOptJSONArray.length() == 0) {
                return wowHttpModuleModuleBean;
            }
            int length = jSONArrayOptJSONArray.length();
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < length; i++) {
                // A non-object element throws here. The catch then returns the bean without
                // contents, because setContents runs only after the loop.
                JSONObject jSONObject2 = jSONArrayOptJSONArray.getJSONObject(i);
                WowHttpModuleResBean wowHttpModuleResBeanNewInstance = cls.newInstance();
                WowHttpModuleResBean.fillFromJson(jSONObject2.toString(), wowHttpModuleResBeanNewInstance, cls2);
                arrayList.add(wowHttpModuleResBeanNewInstance);
            }
            wowHttpModuleModuleBean.setContents(arrayList);
            return wowHttpModuleModuleBean;
        } catch (JSONException e2) {
            e2.printStackTrace();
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

    public void setContents(List<T> list) {
        this.contents = list;
    }

    public void setExtra(String str) {
        this.extra = str;
    }

    public void setIcon(String str) {
        this.icon = str;
    }

    public void setId(long j) {
        this.id = j;
    }

    public void setName(String str) {
        this.name = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.icon);
        parcel.writeString(this.extra);
        parcel.writeTypedList(this.contents);
    }
}
