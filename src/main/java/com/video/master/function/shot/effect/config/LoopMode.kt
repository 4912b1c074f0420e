/*
 * Loop setting parsed by Gson: a mode number with loopStart and loopEnd bounds, nested optionally
 * in ImageSequenceConfig.
 */
package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName

data class LoopMode(
    @SerializedName("mode")
    val mode: Int,
    @SerializedName("loopStart")
    val loopStart: Int,
    @SerializedName("loopEnd")
    val loopEnd: Int
)
