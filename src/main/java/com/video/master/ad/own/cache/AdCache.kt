/*
 * Pairs an ad's media and click URLs with the local path of its downloaded media, serialized by
 * Gson with a creation timestamp.
 */
package com.video.master.ad.own.cache

import com.google.gson.annotations.SerializedName

class AdCache(
    @field:SerializedName("config")
    var config: AdUrls,
    @SerializedName("downloadPath")
    var downloadPath: String
){
    @SerializedName("timestamp")
    private val timestamp = System.currentTimeMillis()

    override fun toString(): String {
        return "AdCache(media=${config.mediaUrl}, click=${config.clickUrl}, cache='${downloadPath}', timestamp:${timestamp})"
    }
}
