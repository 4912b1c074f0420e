/*
 * Gson-mapped entry with a name and a start and end frame; both frames default to 0.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

class GlitchData {
    @SerializedName(value = "name")
    var name: String? = null

    @SerializedName(value = "startFrame")
    var startFrame = 0

    @SerializedName(value = "endFrame")
    var endFrame = 0
}
