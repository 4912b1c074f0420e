/*
 * A resource item whose '#'-joined images field is split into a list of paths, which are also
 * written to a Parcel after the base fields.
 */
package com.video.master.function.guide.vip_guide

import android.os.Parcel

import com.video.master.wowhttp.bean.WowHttpResourceBean

class VipItemBean : WowHttpResourceBean() {
    /**
     * Empty until parseImages fills it.
     */
    val paths = ArrayList<String>()

    override fun toString(): String {
        // Appends the paths to the superclass's string.
        return "VipItemBean{" +
            "，paths = " + paths +
            super.toString()
    }

    fun parseImages() {
        // Appends rather than replaces, so "a#b" adds [a, b], and a second call adds them again.
        paths.addAll(images.split("#"))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The paths go after the superclass fields, so any reader must read them in that same order.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        super.writeToParcel(dest, flags)
        dest?.writeStringList(paths)
    }
}
