/*
 * Response wrapper whose only field, data, Gson fills from the data key of the JSON.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CartoonVideoBean {
    @field:SerializedName("data")
    var data: BaseNewGraphicBean? = null
}
