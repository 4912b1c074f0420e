/*
 * Holds an effect template's top-level settings, which Gson parses through the @SerializedName
 * keys, and reports whether the template takes more than one user source.
 */
package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName

class EffectConfigBean(
    @SerializedName("beatingName")
    val beatingName: String,
    @SerializedName("duration")
    val duration: Float,
    @SerializedName("fps")
    val fps: Int,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int,
    @SerializedName("userSourceNumber")
    val userSourceNumber: Int = 1,
    @SerializedName("configNumber")
    val configNumber: Int,
    @SerializedName("baseVideo")
    val baseVideo: String?,
    @SerializedName("imageSquenceList")
    val imageSequenceList: List<String>?,
    @SerializedName("customShader")
    val customShader: String?,
    @SerializedName("filterImageName")
    val filterImageName: String = "",
    @SerializedName("effectType")
    val effectType: String = "screen"
) {
    /**
     * True only for two or more user sources: the default of 1 gives false, and 2 gives true.
     */
    val isDualMode: Boolean
        get() = userSourceNumber > 1
}
