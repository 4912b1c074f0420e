/*
 * Lists the stages and failures an effect request reports, in an order the flags below depend on.
 */
package com.video.master.function.template.repo.entity

enum class Status {
    CODE_STAGE_UPLOAD_FINISH,
    CODE_STAGE_DETECT_FINISH,
    CODE_STAGE_EFFECT_FINISH,
    CODE_STAGE_DOWNLOAD_FINISH,
    CODE_STAGE_ALL_FINISH,
    CODE_IMAGE_UPLOAD_FAILED,
    CODE_FACE_DETECT_FAILED_LOCAL,
    CODE_FACE_DETECT_FAILED_SERVER,
    CODE_FACE_CARTOON_FAILED,
    CODE_FACE_STYLE_TRANSFER_FAILED,
    CODE_IMAGE_DOWNLOAD_FAILED,
    CODE_FAILED_OTHER_REASON,
    CODE_REQUEST_TIME_OUT,
    CODE_REQUEST_SERVICE_ERROR;

    /**
     * Relies on declaration order: every constant from CODE_IMAGE_UPLOAD_FAILED onward counts as
     * failed, so new stages must go above it and new failures below.
     */
    val isFailed: Boolean
        get() = ordinal >= CODE_IMAGE_UPLOAD_FAILED.ordinal

    /**
     * Face-detect failures and CODE_FAILED_OTHER_REASON are failures but not network errors.
     */
    val isNetworkError: Boolean
        get() = this == CODE_IMAGE_UPLOAD_FAILED
                || this == CODE_FACE_CARTOON_FAILED
                || this == CODE_FACE_STYLE_TRANSFER_FAILED
                || this == CODE_REQUEST_TIME_OUT
                || this == CODE_IMAGE_DOWNLOAD_FAILED
                || this == CODE_REQUEST_SERVICE_ERROR

    val isFaceDetectError: Boolean
        get() = this == CODE_FACE_DETECT_FAILED_LOCAL || this == CODE_FACE_DETECT_FAILED_SERVER
}
