/*
 * Gson model of a response whose data adds a body mask url to the shared result url and request
 * id.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CartoonImageBean {
    @SerializedName("data")
    var data:Data? = null

    @Keep
    class Data:BaseNewGraphicBean(){
        //瘦身图url
        @SerializedName("bodymask")
        var bodyMask:String? = null
    }
}
