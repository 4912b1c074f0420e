package com.video.master.wowhttp.okhttp

object ApiEndpoints {
    val instance: ApiEndpoints get() = this

    val faccoreHost = if (ApiClient.isDebug()) "host-one.example" else ""
    val cloudApiHost = if (ApiClient.isDebug()) "host-two.example" else ""
    val reportUrl              = "http://$faccoreHost/api/v1/cartoon/report/generate"
    val renderImageUrl         = "http://$cloudApiHost/api/v1/render_image"
    val colourizeUrl           = "http://$cloudApiHost/api/v1/colourize"

    val graphicsHost = if (ApiClient.isDebug()) "host-three.example" else ""
    val faceFakeUrl      = "http://$graphicsHost/api/public/v1/graphics/face_fake"
    val faceSwapUrl      = "http://$graphicsHost/api/public/v1/graphics/face_swap_v2"
    val cartoonUrl       = "http://$graphicsHost/api/public/v1/graphics/cartoon"//人物卡通画
    val cartoonImageUrl  = cartoonUrl
    val cartoonVideoUrl  = "http://$graphicsHost/api/public/v1/graphics/cartoon_video"//人物卡通画视频版
    val faceMorphingUrl  = "http://$graphicsHost/api/public/v1/graphics/face_morphing"//人物融合

}
