/*
 * Holds the lookup texture path and the per-frame float data path from JSON, plus absolute paths
 * that are set later in code.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.video.master.utils.JsonUtils

class LookupFrameConfig(
    @SerializedName("frameDataPath")
    val frameDataPath: String?,
    @SerializedName("texturePath")
    val texturePath: String?,
) {
    private var frameDataCache: List<Float>? = null
    val frameData: List<Float>
        get() {
            var result = frameDataCache
            // Computed on first read and then cached, so frameDataAbsolutePath must be set before
            // then; without both paths the list is [1f], and a null parse result becomes an empty
            // list.
            if (result == null) {
                if (frameDataPath != null && frameDataAbsolutePath != null) {
                    val type = object : TypeToken<List<Float?>?>() {}.type
                    result = JsonUtils.fromJsonFile(frameDataAbsolutePath!!, type) as List<Float>? ?: emptyList()
                } else {
                    result = listOf(1f)
                }
                frameDataCache = result
            }
            return result
        }

    var frameDataAbsolutePath: String? = null

    var textureAbsolutePath: String? = null

}
