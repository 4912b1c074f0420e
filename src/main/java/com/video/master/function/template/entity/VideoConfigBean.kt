/*
 * Models a video composition config in which music and video each come in a normal version and a
 * masked version. Each video list is built from Splice segments that carry a type, a path and a
 * duration.
 */
package com.video.master.function.template.entity

import androidx.annotation.Keep

/**
 * 视频动效实体
 */
@Keep
class VideoConfigBean(
    /**
     * 音乐配置
     */
    val music: Music?,
    /**
     * 视频配置
     */
    val video: Video?,

    val complexCompose: Boolean = false
) {
    @Keep
    class Music(
        /**
         * 民用音乐，未换脸
         */
        val normal: String?,
        /**
         * 民安音乐，换脸完成
         */
        val masked: String?
    )

    @Keep
    class Video(
        /**
         * 民用视频数组，未换脸
         */
        val normal: List<Splice>?,
        /**
         * 民安视频，换脸完成
         */
        val masked: List<Splice>?,
        /**
         * 静图滤镜效果
         */
        val afterWorkflow: List<Splice>?
    )

    /**
     * The duration defaults to 0 when it is omitted from a constructor call.
     */
    @Keep
    class Splice(
        /**
         * video:视频,picture:图片,afterWorkflow:静图滤镜
         */
        val type: String,
        val path: String,
        val duration: Long = 0
    )
}
