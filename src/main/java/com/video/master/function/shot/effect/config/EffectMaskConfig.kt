package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName
import com.video.master.function.template.entity.FrameData

/**
 * 动画滤镜蒙版配置 (config.json 中的 frameData / imageSquenceFPS / imageCount)
 */
data class EffectMaskConfig(
    @SerializedName("imageSquenceFPS")
    val imageSquenceFPS: Int,
    @SerializedName("imageCount")
    val imageCount: Int,
    @SerializedName("frameData")
    val frameData: List<FrameData>
)
