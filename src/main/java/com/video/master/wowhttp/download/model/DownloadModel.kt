package com.video.master.wowhttp.download.model

/** What is known of one running download: when it started, bytes so far and the total length. */
class DownloadModel(val startTimeMillis: Long) {
    @Volatile
    var currentOffset: Long = 0

    @Volatile
    var totalLength: Long = 0
}
