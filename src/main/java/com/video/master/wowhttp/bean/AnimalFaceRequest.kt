/*
 * Request body for the animal face call, serialized by Gson under the given names. Only imageUrl
 * and resultType must be supplied. The rest default to a synchronous call (async 0), 50 transform
 * frames, ratio 0.5, 7 fixed frames before and after, no loop and 25 fps.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AnimalFaceRequest(
    /**
     * 是否异步返回
     * 0:同步返回
     * 1:异步返回
     */
    val async: Int = 0,

    /**
     * 换脸人物图体url
     */
    @SerializedName("image_url") val imageUrl: String,

    /**
     * 功能的结果类型
     */
    @SerializedName("morphing_result_type") val resultType: String,

    //---------video---------

    /**
     * 一个完整转换叠图画的帧数
     */
    @SerializedName("video_transform_steps") val videoTransformSteps: Int = 50,

    /**
     * 转换帧所在总视频帧中的比例
     */
    @SerializedName("video_transform_ratio") val videoTransformRatio: Float = 0.5f,

    /**
     * 视频变换帧前固定帧数(供返回视频使用)
     */
    @SerializedName("video_prev_steps") val videoPrevSteps: Int = 7,

    /**
     * 视频变换帧后固定帧数(供返回视频使用)
     */
    @SerializedName("video_last_steps") val videoLastSteps: Int = 7,

    /**
     * 视频循环次数，默认不循环
     */
    @SerializedName("video_loop") val videoLoop: Int = 0,

    /**
     * 视频输出帧率(供返回视频使用)
     */
    @SerializedName("video_fps") val videoFps: Int = 25
)
