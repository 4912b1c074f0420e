/*
 * Base for Gson result models; isValidResult is true only when result_url is present and not
 * empty.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class BaseNewGraphicBean {
    @SerializedName("result_url")
    var resultUrl: String? = null

    @SerializedName("request_id")
    var requestId: String? = null
    open val isValidResult: Boolean
        get() = !resultUrl.isNullOrEmpty()
}
