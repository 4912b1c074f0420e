/*
 * Holds a list of template photo strings, read from the JSON key "templates" and passed between
 * Android components as a Parcelable whose whole content is one string list.
 */
package com.video.master.function.template.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.video.master.utils.SafeArrayList

class FaceSwapTemplate() : Parcelable {

    @SerializedName("templates")
    var templatePhoto: SafeArrayList<String> = SafeArrayList()

    constructor(parcel: Parcel) : this() {
        // A null or empty list in the parcel leaves templatePhoto as the fresh empty list; this
        // read must mirror writeStringList in writeToParcel.
        parcel.createStringArrayList()?.takeIf { it.isNotEmpty() }?.let {
            templatePhoto.addAll(it)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(templatePhoto)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceSwapTemplate> {
        override fun createFromParcel(parcel: Parcel): FaceSwapTemplate {
            return FaceSwapTemplate(parcel)
        }

        override fun newArray(size: Int): Array<FaceSwapTemplate?> {
            return arrayOfNulls(size)
        }
    }

}
