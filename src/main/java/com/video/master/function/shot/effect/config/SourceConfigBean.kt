/*
 * Describes how one numbered source is shown in a start/end time window, with optional lookup
 * filter tables, frame data, mask animation, shader lists and image sequence, filled by Gson from
 * each SerializedName key.
 */
package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName
import com.video.master.function.template.entity.FrameData

/**
 * Nullable fields may be absent from the JSON. The key "cut" fills imageCutRatio, so renaming a
 * property never changes the key read.
 */
data class SourceConfigBean(
        @SerializedName("sourceIndex")
        val sourceIndex: Int,

        @SerializedName("startTime")
        val startTime: Float,

        @SerializedName("endTime")
        val endTime: Float,

        @SerializedName("lookupFilter")
        val lookupFilter: Map<String, FloatArray>?,

        @SerializedName("frameData")
        val frameData: List<FrameData>?,

        @SerializedName("maskAnim")
        val maskAnim: SourceMaskAnim?,

        @SerializedName("customShader")
        val customShader: String?,

        @SerializedName("cut")
        val imageCutRatio: Float?,

        @SerializedName("customShaders")
        val customShaders: List<String>?,

        @SerializedName("customShadersOverSource")
        val customShadersOverSource: List<String>?,

        @SerializedName("customShadersBeforeCorp")
        val customShadersBeforeCorp: List<String>?,

        @SerializedName("baseOn")
        val baseOn: Int,

        @SerializedName("copyEditedAndHidden")
        val copyEditedAndHidden: Int,

        @SerializedName("imageSquenceListOverSource")
        val imageSequenceListOverSource: List<String>?
) {
    /**
     * Prints only the index, time window and single customShader, leaving out the shader lists and
     * other settings.
     */
    override fun toString(): String {
        return "index:${sourceIndex}, [${startTime}, ${endTime}], shader:${customShader}"
    }

}
