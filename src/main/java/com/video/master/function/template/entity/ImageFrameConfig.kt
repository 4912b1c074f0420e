/*
 * Gson-mapped settings for an image frame sequence, kept from code shrinking by @Keep.
 */
package com.video.master.function.template.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ImageFrameConfig(
    @SerializedName("frameCount") val frameCount: Int,
    @SerializedName("frameFps") val frameFps: Int,
    @SerializedName("frameDir") val frameDir: String?,
    @SerializedName("startTime") val startTime: Long,
    @SerializedName("blackBlendMode") val blackBlendMode: Boolean
) {

    /**
     * Not read from the JSON; it stays null until code sets it.
     */
    var frameAbsoluteDir: String? = null

}
