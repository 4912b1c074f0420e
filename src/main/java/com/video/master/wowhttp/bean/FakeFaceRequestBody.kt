/*
 * Builds the JSON body for a face swap request. The private constructor and private setters leave
 * the three companion builders as the only way to fill it. Each builder sets videoCode plus one
 * image source: a URL list with face ids, a base64 image or a single URL. It then returns the
 * serialized JSON and leaves the other image sources null.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.video.master.utils.toJson

@Keep
class FakeFaceRequestBody private constructor() {
    /**
     * 目标图片 ID（换脸模板）
     */
    @SerializedName("face_id_list")
    var faceIdList: List<Int>? = null
        private set

    @SerializedName("video_code")
    var videoCode: String = ""
        private set

    /**
     * 图片链接
     */
    @SerializedName("img_url")
    var imageUrl: String? = null
        private set

    /**
     * 图片链接列表
     */
    @SerializedName("img_url_list")
    var imgUrlList: List<String>? = null
        private set

    /**
     * "1": 异步模式
     */
    var async: Int = 0
        private set

    /**
     * base64 格式的图片数据
     */
    @SerializedName("img_base64")
    var imageBase64: String? = null
        private set

    /**
     * No builder sets async, so every body goes out with async 0.
     */
    companion object {

        /**
         * This is the only builder that sets faceIdList; both lists are assigned as passed in.
         */
        fun buildFromUrlList(urlList: List<String>,
                             faceIdList: List<Int>,
                             videoCode: String): String {
            return FakeFaceRequestBody().apply {
                this.imgUrlList = urlList
                this.faceIdList = faceIdList
                this.videoCode = videoCode
            }.toJson()
        }

        fun buildFromImageBase64(imageBase64: String,
                             videoCode: String): String {
            return FakeFaceRequestBody().apply {
                this.imageBase64 = imageBase64
                this.videoCode = videoCode
            }.toJson()
        }

        fun buildFromImageUrl(imageUrl: String,
                             videoCode: String): String {
            return FakeFaceRequestBody().apply {
                this.imageUrl = imageUrl
                this.videoCode = videoCode
            }.toJson()
        }


    }
}
