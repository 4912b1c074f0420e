/*
 * Holds a mask animation read by Gson: a path name, the time window it plays in, its start and end
 * frame numbers and whether it plays reversed.
 */
package com.video.master.function.shot.effect.config

import com.google.gson.annotations.SerializedName

data class SourceMaskAnim(
        @SerializedName("pathName")
        val pathName: String,

        @SerializedName("startTime")
        val startTime: Float,

        @SerializedName("endTime")
        val endTime: Float,

        @SerializedName("startFrame")
        val startFrame: Int,

        @SerializedName("endFrame")
        val endFrame: Int,

        @SerializedName("isReverse")
        val isReverse: Boolean
) {
    /**
     * Prints every property in declaration order.
     */
    override fun toString(): String {
        return "SourceMaskAnim(pathName=$pathName, startTime=$startTime, endTime=$endTime, startFrame=$startFrame, endFrame=$endFrame, isReverse=$isReverse)"
    }
}
