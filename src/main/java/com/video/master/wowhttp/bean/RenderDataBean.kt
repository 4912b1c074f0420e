/*
 * Render response holding the image value and status_result (inherited from BaseBean); toString
 * shows both.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

@Keep
class RenderDataBean : BaseBean() {
    var image: String = ""

    override fun toString(): String {
        return "RenderDataBean(image='$image', result:$status_result)"
    }
}
