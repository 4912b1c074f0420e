package com.video.master.wowhttp.signature

import android.util.Base64

/** URL-safe Base64 on one line, the form in which encrypted bodies travel. */
object Base64Codec {
    fun encodeBase64String(data: ByteArray): String =
        Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_WRAP)
}
