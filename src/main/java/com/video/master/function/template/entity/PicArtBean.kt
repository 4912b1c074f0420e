/*
 * Gson-mapped art effect settings: an id, an intensity defaulting to 0 and an originalColor flag
 * defaulting to false.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName

class PicArtBean {
    // 艺术画特效id
    @SerializedName(value = "artId")
    var artId: String? = null

    //艺术画特效程度
    @SerializedName(value = "intensity")
    var intensity = 0f

    //是否建立原色
    @SerializedName(value = "originalColor")
    var originalColor = false
}
