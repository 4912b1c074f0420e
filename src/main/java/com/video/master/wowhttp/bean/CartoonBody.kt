/*
 * Builds the JSON request for cartoon generation. createBody fills a new CartoonBody with image
 * info from S3ImageBean.createImageInfo and parameters from CartoonBean.createParam. It adds
 * device info from DeviceBean for the given context and the time limit flag, then returns the body
 * as a string through toJson. Each call makes a fresh body, so nothing carries over between
 * requests.
 */
package com.video.master.wowhttp.bean

import android.content.Context
import androidx.annotation.Keep
import com.video.master.utils.toJson

/**
 * 漫画请求体
 */
@Keep
class CartoonBody {
    //图片参数
    var image:S3ImageBean.S3ImageInfoBean? = null
    //漫画参数
    var cartoon_param: CartoonBean.CartoonParamBean? = null
    //设备信息
    var device:DeviceBean.DeviceInfo? = null
    //打开超时处理
    var time_limit:Boolean = true

    companion object{
        fun createBody(
            context: Context,
            key:String,
            etag:String,
            imageWidth:Int,
            imageHeight:Int,
            imageSize:Int,
            template_id:Int,
            gender:String,
            ethnicity: Int,
            child_flag: Int,
            time_limit:Boolean
        ):String{
            val body = CartoonBody()
            body.image = S3ImageBean.createImageInfo(
                key,
                etag,
                imageWidth,
                imageHeight,
                imageSize
            )
            body.cartoon_param = CartoonBean.createParam(
                template_id,
                gender,
                ethnicity,
                child_flag
            )
            body.device = DeviceBean.createDeviceInfo(context)
            body.time_limit = time_limit
            return body.toJson()
        }
    }
}
