/*
 * Gson model of the animal face response: an optional data object holding the shared result url
 * and request id, plus result type and attach info strings.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AnimalFaceBean {
    @SerializedName("data")
    var data: Data? = null

    @Keep
    class Data : BaseNewGraphicBean() {
        /**
         * 结果类型（视频类功能中代表媒体类型，图像类功能中为结果类型）
         */
        @SerializedName("result_type")
        val resultType: String? = null

        /** 用户分析接口附加参数（profile流程下可以使用）  */
        @SerializedName("attach_info")
        val attachInfo: String? = null
    }
}
