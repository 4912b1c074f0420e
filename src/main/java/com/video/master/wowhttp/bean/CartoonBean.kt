/*
 * Holds cartoon generation parameters. createParam fills a new CartoonParamBean with the four
 * given values, replacing its defaults of template 0, gender "F", ethnicity 1 and child flag 1.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

class CartoonBean {
    @Keep
    class CartoonParamBean {
        var template_id:Int = 0
        var gender = "F"
        var ethnicity = 1
        var child_flag = 1
    }

    companion object{
        fun createParam(
            template_id: Int,//人像模版id
            gender: String,//性别
            ethnicity: Int,//族裔
            child_flag:Int
        ):CartoonParamBean{
            val paramBean = CartoonParamBean()
            paramBean.template_id = template_id
            paramBean.gender = gender
            paramBean.ethnicity = ethnicity
            paramBean.child_flag = child_flag
            return paramBean
        }
    }
}
