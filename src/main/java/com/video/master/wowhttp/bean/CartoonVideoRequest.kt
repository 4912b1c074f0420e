/*
 * Request body for a cartoon video job. Gson sends each constructor property under its
 * SerializedName, so videoUrl goes out as video_url and concatResult as concat_result.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CartoonVideoRequest(@SerializedName("style") val style: Int,
                          @SerializedName("video_url") val videoUrl: String,
                          @SerializedName("cartoon_type") val cartoonType: Int,
                          @SerializedName("concat_result") val concatResult: Int,
                          @SerializedName("async") val async: Int)
