/*
 * Carries one face-swap tab (id, name and its templates) between Android components as a
 * Parcelable. Both constructors leave the template list non-null, and the Parcel constructor reads
 * the fields back in the same order that writeToParcel writes them.
 */
package com.video.master.function.joke.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.function.template.entity.TemplateListData;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the face-swap screen: a server module's id and name, and its templates.
 */
public class FaceSwapTab implements Parcelable {
    public final int id;
    public final String name;
    public final List<TemplateListData> templates;

    public FaceSwapTab(int id, String name, List<TemplateListData> templates) {
        this.id = id;
        this.name = name;
        // A null list becomes an empty one, so templates is never null.
        this.templates = templates == null ? new ArrayList<>() : templates;
    }

    protected FaceSwapTab(Parcel in) {
        id = in.readInt();
        name = in.readString();
        templates = new ArrayList<>();
        // Reads id, name, then the typed list, which is the order writeToParcel writes them in;
        // reordering either side breaks unparcelling.
        in.readTypedList(templates, TemplateListData.CREATOR);
    }

    public static final Creator<FaceSwapTab> CREATOR = new Creator<FaceSwapTab>() {
        @Override
        public FaceSwapTab createFromParcel(Parcel in) {
            return new FaceSwapTab(in);
        }

        @Override
        public FaceSwapTab[] newArray(int size) {
            return new FaceSwapTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(templates);
    }
}
