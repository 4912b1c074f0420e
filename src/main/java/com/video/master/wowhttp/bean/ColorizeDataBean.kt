/*
 * Colorize response holding image, super_clear_result and status_result (inherited from BaseBean);
 * toString prints all three.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

@Keep
class ColorizeDataBean : BaseBean() {
    var image: String = ""
    var super_clear_result = false


    override fun toString(): String {
        return "(image='$image', super_clear_result=$super_clear_result), result:$status_result"
    }
}
