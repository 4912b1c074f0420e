/*
 * A Parcelable home banner entry. `BannerCreator` rebuilds it by reading the six fields in the
 * order `writeToParcel` writes them. `type` stays private and is exposed only through two
 * predicates. Equality and hashing cover all six fields.
 */
package com.video.master.baseconfig.bean

import android.os.Parcel
import android.os.Parcelable

class HomeBannerConfig(
    val id: Int,
    val url: String?,
    private val type: String?,
    val title: String?,
    val subtitle: String? = "",
    val buttonText: String? = ""
) : Parcelable {
    /**
     * Reads must match `writeToParcel` exactly: id as an int, then url, type, title, subtitle,
     * buttonText; reordering either side shifts values into the wrong fields.
     */
    class BannerCreator : Parcelable.Creator<HomeBannerConfig> {
        override fun createFromParcel(parcel: Parcel) =
            HomeBannerConfig(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<HomeBannerConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This is an exact, case-sensitive match; a null type makes both predicates false.
     */
    fun isCreativeBanner(): Boolean {
        return type == "creative_banner"
    }

    fun isEntrance(): Boolean {
        return type == "entrance"
    }

    /**
     * Title, subtitle and button text are left out of the text form.
     */
    override fun toString(): String {
        return "HomeBannerConfig(id=$id, url=$url, type=$type)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(buttonText)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeBannerConfig) return false

        if (id != other.id) return false
        if (url != other.url) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (buttonText != other.buttonText) return false

        return true
    }

    /**
     * Combines the same six fields that `equals` compares, with null counted as 0, so equal
     * objects hash equally.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (buttonText?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR = BannerCreator()
    }
}
