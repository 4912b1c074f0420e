package com.video.master.wowhttp.okhttp.callback

/** The answer of one server request: the parsed data, or why it failed. */
interface ResultCallback<in T> {
    fun onSuccess(result: T?)

    fun onFailed(errorMsg: Result.ErrorMsg)
}
