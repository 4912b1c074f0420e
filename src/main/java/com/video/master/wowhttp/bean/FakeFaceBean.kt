/*
 * Face swap response: data holds result_url and request_id. errorCode stays 0 when error_code is
 * missing from the JSON, since the no-arg constructor sets that default.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class FakeFaceBean {
    @SerializedName("data")
    var data: Data? = null

    @SerializedName("error_code")
    var errorCode = 0

    @Keep
    class Data {
        /**
         * 换脸后图片下载链接
         */
        @SerializedName("result_url")
        var resultUrl = ""

        /**
         * 请求id
         */
        @SerializedName("request_id")
        var requestId = ""
    }
}
