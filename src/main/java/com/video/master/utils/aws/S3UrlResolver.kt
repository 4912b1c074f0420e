package com.video.master.utils.aws

import com.video.master.utils.oss.OssUploader

/**
 * Turns an object key of the cloud bucket into the URL it is read from, below the bucket endpoint
 * that OssUploader uploads to.
 */
object S3UrlResolver {
    @JvmStatic
    fun resolveUrl(key: String?): String {
        require(!key.isNullOrEmpty()) { "empty object key" }
        return OssUploader.endpoint.trimEnd('/') + "/" + key.trimStart('/')
    }

    /**
     * The bucket of this build is read without signatures (no access key ships with the app), so
     * the signed address is the object's own URL.
     */
    @JvmStatic
    fun resolveSignedUrl(key: String?): String = resolveUrl(key)
}
