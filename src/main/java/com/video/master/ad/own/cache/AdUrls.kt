/*
 * Holds the remote media URL and click-through URL of one ad.
 */
package com.video.master.ad.own.cache

import com.google.gson.annotations.SerializedName

class AdUrls(
    @SerializedName("mediaUrl")
     val mediaUrl: String,
    @SerializedName("clickUrl")
     val clickUrl: String,
)
