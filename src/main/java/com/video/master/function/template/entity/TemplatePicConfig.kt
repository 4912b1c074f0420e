/*
 * Describes a picture effect over a start and end frame: lookup filters stored as float arrays
 * under string keys, a mask configuration and a list of frame data, each filled from the
 * same-named JSON key.
 */
package com.video.master.function.template.entity

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * 美图的配置数据
 */
class TemplatePicConfig {
    @SerializedName("startFrame")
    var startFrame = 0

    @SerializedName("endFrame")
    var endFrame = 0

    // 滤镜配置：多组，逐帧滤镜
    @SerializedName("lookupFilter")
    var lookupFilter: HashMap<String, FloatArray>? = null

    // 遮罩配置
    @SerializedName("maskConfig")
    var maskConfig: MaskFrameConfig? = null

    // 帧数据
    @SerializedName("frameData")
    var frameData: List<FrameData>? = null
}
