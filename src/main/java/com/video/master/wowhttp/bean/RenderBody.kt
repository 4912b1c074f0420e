/*
 * Builds the JSON body for a style render request, using the field names themselves as keys.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.video.master.utils.toJson

@Keep
class RenderBody {
    var url: String = ""
    var style_code: String = ""

    var original_colors = false

    var save_result: Boolean = false

    companion object {
        /**
         * For example, buildRequestJson(u, true, s, false) gives a body with url u, save_result
         * true, style_code s and original_colors false.
         */
        fun buildRequestJson(url: String, saveResult: Boolean, styleCode: String, originalColors: Boolean): String {
            return RenderBody().apply {
                this.url = url
                save_result = saveResult
                style_code = styleCode
                original_colors = originalColors
            }.toJson()
        }

    }
}
