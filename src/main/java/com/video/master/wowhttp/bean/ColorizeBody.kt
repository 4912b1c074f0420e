/*
 * Builds the JSON body for a black-and-white colorize request. The fields have no SerializedName,
 * so their own names are the keys in the JSON.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.video.master.utils.toJson

/**
 * 黑白上色
 */
@Keep
class ColorizeBody {
    var url: String = ""
    var provider = 1
    var super_clear = false
    /**
     * 保存最终上色后的图片
     */
    var save_result = false

    companion object {
        /**
         * save_result is not a parameter here, so it always goes out as false.
         */
        fun buildRequestJson(url: String, provider: Int, superClear: Boolean): String {
            return ColorizeBody().apply {
                this.url = url
                this.provider = provider
                this.super_clear = superClear
            }.toJson()
        }
    }
}
