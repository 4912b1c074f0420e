package com.video.master.wowhttp.signature

import android.util.Base64

/** Base64 on one line, the form in which encrypted bodies travel and are read back to be signed. */
object Base64Codec {
    fun encodeBase64String(data: ByteArray): String =
        Base64.encodeToString(data, Base64.NO_WRAP)
}
