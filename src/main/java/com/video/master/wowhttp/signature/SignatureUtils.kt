package com.video.master.wowhttp.signature

import android.util.Base64

object SignatureUtils {
    /** The text's UTF-8 as URL-safe Base64 on one line. */
    fun base64(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
}
