package com.video.master.utils.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.video.master.utils.aws.S3ImageInfo

/** The end of one upload: the stored image, or why it failed. Called on a worker thread. */
interface UploadCallback {
    fun onSuccess(result: S3ImageInfo)

    fun onFailure(clientException: ClientException?, serviceException: ServiceException?)
}
