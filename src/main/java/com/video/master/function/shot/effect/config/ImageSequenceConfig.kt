package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName
import com.video.master.function.template.entity.FrameData

/**
 * 图像序列配置。
 */
data class ImageSequenceConfig(
    @SerializedName("startTime")
    val startTime: Float,
    @SerializedName("duration")
    val duration: Float,
    @SerializedName("fps")
    val fps: Int,
    @SerializedName("imageCount")
    val imageCount: Int,
    @SerializedName("blendMode")
    val blendMode: Int,
    @SerializedName("imageSquenceFPS")
    val maskFps: Int,
    @SerializedName("location")
    val location: Int? = null,
    @SerializedName("loopMode")
    val loopMode: LoopMode? = null,
    @SerializedName("animation")
    val animation: List<FrameData>? = null
)
