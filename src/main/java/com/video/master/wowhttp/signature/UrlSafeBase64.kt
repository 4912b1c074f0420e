package com.video.master.wowhttp.signature

import android.util.Base64

/** URL-safe Base64 without padding or line breaks, as signatures are sent. */
object UrlSafeBase64 {
    fun encodeBase64URLSafeString(data: ByteArray): String =
        Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
