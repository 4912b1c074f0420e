/*
 * Response model for cartoon generation: a BaseBean carrying a report with its id and the source
 * and cartoon image urls, each empty by default.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

@Keep
class CartoonDataBean :BaseBean(){
    var cartoon_report:CartoonReport? = null

    @Keep
    class CartoonReport{
        var report_id:String = ""
        //原始图
        var author_image_url = ""
        //目标图
        var cartoon_image_url = ""
    }
}
