/*
 * Holds a template's descriptive settings read from JSON, with each property filled from the key
 * named in its @SerializedName annotation. fromJson is the single entry point for building one
 * from a JSON string.
 */
package com.video.master.function.template.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.video.master.utils.JsonUtils

/**
 * @Description: 模板说明
 */
@Keep
class TemplateDescription {
    /**
     * The JSON key is "tips" rather than "desc". Renaming the property leaves parsing intact, but
     * changing the annotation value changes which key is read.
     */
    @SerializedName("tips")
    var desc: String? = null
    @SerializedName("user")
    var user: String? = null
    @SerializedName("intro")
    var intro: String?= null
    /**
     * The key is spelled with a capital P, "Pnum", and it must match the incoming JSON exactly.
     */
    @SerializedName("Pnum")
    var pnum = 0
    @SerializedName("time")
    var time = 0
    @SerializedName("price")
    var price = 0
    @SerializedName("artclass")
    var artclass //绘画风格分类，1-黑白 2-彩色
            = 0
    @SerializedName("fake_face_style")
    var fakeFaceStyle //动态图padding 风格
            = 0
    @SerializedName("classify")
    var classify //1动图   2静态图
            = 0

    @SerializedName("video_code")
    var videoCode: String? = null

    @SerializedName("innerbeat")
    var innerbeat: Boolean = false

    @SerializedName("face_count_limit")
    var faceCountLimit: Int = 0
        

    @SerializedName("need_request")
    var needRequest: Boolean = false
    
    companion object {
        //json 格式转对象
        fun fromJson(json: String): TemplateDescription? {
            return JsonUtils.fromJson(json, TemplateDescription::class.java)
        }
    }
}
