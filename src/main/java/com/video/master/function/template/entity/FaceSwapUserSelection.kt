/*
 * Carries the user's face choices through a Parcel, each pairing a FaceRect with a photo path.
 * writeToParcel writes a count followed by each Info as a nested parcelable, and the constructor
 * reads them back in that same order, so the two must change together.
 */
package com.video.master.function.template.entity

import android.os.Parcel
import android.os.Parcelable
import com.video.master.function.magicvideo.tensorflow.FaceRect
import com.video.master.utils.SafeArrayList

class FaceSwapUserSelection() : Parcelable {
    val faceInfo: SafeArrayList<Info> = SafeArrayList()

    constructor(parcel: Parcel) : this() {
        // A zero or negative count leaves faceInfo empty and reads nothing more from the parcel.
        val size = parcel.readInt()
        if (size <= 0) return
        for (i in 0 until size) {
            faceInfo += parcel.readParcelable<Info>(Info::class.java.classLoader)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(faceInfo.size)
        for (e in faceInfo) {
            parcel.writeParcelable(e, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    data class Info(
            val faceRect: FaceRect,
            val photoPath: String) : Parcelable {
        /**
         * Reads the rect and then the path, matching writeToParcel; the !! makes a missing rect or
         * path throw instead of building a partial Info.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(Info::class.java.classLoader)!!,
                parcel.readString()!!) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(faceRect, flags)
            dest.writeString(photoPath)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Info> {
            override fun createFromParcel(parcel: Parcel): Info {
                return Info(parcel)
            }

            override fun newArray(size: Int): Array<Info?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<FaceSwapUserSelection> {
        override fun createFromParcel(parcel: Parcel): FaceSwapUserSelection {
            return FaceSwapUserSelection(parcel)
        }

        override fun newArray(size: Int): Array<FaceSwapUserSelection?> {
            return arrayOfNulls(size)
        }
    }
}
