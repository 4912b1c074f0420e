/*
 * Request body for a cartoon image job. Gson writes each constructor property under the name given
 * in its SerializedName, so imageUrl is sent as img_url and cloudTag is sent as cloud_tag.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CartoonImageRequest(@SerializedName("img_url") val imageUrl: String,
                          @SerializedName("version") val version: Int,
                          @SerializedName("background_url") val backgroundUrl: String?,
                          @SerializedName("race") val race: Int,
                          @SerializedName("style") val style: Int,
                          @SerializedName("flag") val flag: Int,
                          @SerializedName("child_flag") val childFlag: Int,
                          @SerializedName("only_one_face") val onlyOneFace: Int,
                          @SerializedName("cartoon_all") val cartoonAll: Int,
                          @SerializedName("async") val async: Int,
                          @SerializedName("output_media_type") val outputMediaType: Int,
                          @SerializedName("cloud_tag") val cloudTag: Int)
