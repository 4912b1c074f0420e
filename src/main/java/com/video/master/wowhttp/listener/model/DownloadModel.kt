package com.video.master.wowhttp.listener.model

/** The downloader's listener names the one download model under this package too. */
typealias DownloadModel = com.video.master.wowhttp.download.model.DownloadModel
