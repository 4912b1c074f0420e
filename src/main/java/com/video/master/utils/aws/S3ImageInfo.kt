package com.video.master.utils.aws

import androidx.annotation.Keep

/**
 * One image stored in the cloud bucket: its object key, the entity tag the bucket returned, its
 * pixel size, and clound_tag 1 once it was uploaded (0 when only the key is known, as for a key
 * hashed from a source URL).
 */
@Keep
class S3ImageInfo(var key: String? = null) {
    var etag: String? = null
    var image_width: Int = 0
    var image_height: Int = 0
    var clound_tag: Int = 0
}

/** The address the effect servers read the stored image from. */
fun S3ImageInfo.toOssUrl(): String = S3UrlResolver.resolveUrl(key)
