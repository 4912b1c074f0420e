/*
 * Holds a template's settings as Gson fills them from JSON: each field takes the value under its
 * @SerializedName key, and a key missing from the JSON leaves the field's initial value in place.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

/**
 * Editable template configuration.
 */
class TemplateConfig {

    @SerializedName("frameData")
    var frameData: List<FrameData>? = null

    /**
     * Filled from the key glitcheData, not glitchData, so the annotation must keep that spelling.
     */
    @SerializedName("glitcheData")
    var glitchData: List<GlitchData>? = null

    @SerializedName("beatingName")
    var beatingName: String? = null

    @SerializedName("positionThreshold")
    var positionThreshold: Float = 0f

    @SerializedName("scaleThreshold")
    var scaleThreshold: Float = 0f

    @SerializedName("imageSquenceFPS")
    var imageSquenceFPS: Int = 0

    @SerializedName("picNumber")
    var picNumber: Int = 0

    @SerializedName("frameNumber")
    var frameNumber: Int = 0

    /**
     * Filled from the singular key picFrame.
     */
    @SerializedName("picFrame")
    var picFrames: HashMap<String, Int>? = null

    @SerializedName("keepFrame")
    var keepFrame: Boolean = false

    // Read under their own names: two fields under one JSON name make Gson refuse the class.
    var cutFaceMayiyaheiOriginal: Float = 1.0f

    /**
     * With no annotation, Gson matches this field by its Kotlin name.
     */
    var cutFaceMayiyaheiVideo: Float = 1.0f

    @SerializedName("picArt")
    var picArt: HashMap<String, PicArtBean>? = null

    /**
     * Stays true when the JSON omits this key, as does everyPicHaveConfig.
     */
    @SerializedName("haveImgSquence")
    var haveImgSquence: Boolean = true

    @SerializedName("everyPicHaveConfig")
    var everyPicHaveConfig: Boolean = true

}
