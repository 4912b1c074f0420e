/*
 * Per-frame transform read by Gson; the defaults are position 0.5, 0.5, no rotation, scale 1 and
 * alpha 1. Rotation comes from the JSON key spelled "rotaion".
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

data class FrameData(
    @SerializedName("positionX")
    var positionX: Float = 0.5f,
    @SerializedName("positionY")
    var positionY: Float = 0.5f,
    @SerializedName("rotaion")
    var rotation: Float = 0f,
    @SerializedName("scaleX")
    var scaleX: Float = 1f,
    @SerializedName("scaleY")
    var scaleY: Float = 1f,
    @SerializedName("alpha")
    var alpha: Float = 1f
)
