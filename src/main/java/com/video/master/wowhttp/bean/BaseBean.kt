package com.video.master.wowhttp.bean

import androidx.annotation.Keep
import com.video.master.wowhttp.okhttp.callback.Result

/** What every AI-server answer carries besides its data: the status of the call. */
@Keep
open class BaseBean {
    var status_result: Result.StatusResult? = null
}
