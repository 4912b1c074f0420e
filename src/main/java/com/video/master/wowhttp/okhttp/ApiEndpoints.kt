package com.video.master.wowhttp.okhttp

object ApiEndpoints {
    val instance: ApiEndpoints get() = this

    /**
     * The release hosts are settings (system properties) that point at this machine: three
     * loopback addresses, one per host, so that each keeps its own strategy. wowhttp.port, when
     * set, is the port that all three listen on.
     */
    private val port = System.getProperty("wowhttp.port")?.let { ":$it" } ?: ""

    val faccoreHost = if (ApiClient.isDebug()) "host-one.example" else System.getProperty("wowhttp.faccore_host", "127.0.0.1")
    val cloudApiHost = if (ApiClient.isDebug()) "host-two.example" else System.getProperty("wowhttp.cloud_api_host", "127.0.0.2")
    val reportUrl              = "http://$faccoreHost$port/api/v1/cartoon/report/generate"
    val renderImageUrl         = "http://$cloudApiHost$port/api/v1/render_image"
    val colourizeUrl           = "http://$cloudApiHost$port/api/v1/colourize"

    val graphicsHost = if (ApiClient.isDebug()) "host-three.example" else System.getProperty("wowhttp.graphics_host", "127.0.0.3")
    val faceFakeUrl      = "http://$graphicsHost$port/api/public/v1/graphics/face_fake"
    val faceSwapUrl      = "http://$graphicsHost$port/api/public/v1/graphics/face_swap_v2"
    val cartoonUrl       = "http://$graphicsHost$port/api/public/v1/graphics/cartoon"//人物卡通画
    val cartoonImageUrl  = cartoonUrl
    val cartoonVideoUrl  = "http://$graphicsHost$port/api/public/v1/graphics/cartoon_video"//人物卡通画视频版
    val faceMorphingUrl  = "http://$graphicsHost$port/api/public/v1/graphics/face_morphing"//人物融合

}
