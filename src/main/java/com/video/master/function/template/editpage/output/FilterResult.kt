/*
 * Holds the outcome of a template output run: the built filter, a Status, and optionally a clip to
 * switch the video to. All three fields default to null. Equality and hashing compare all three,
 * the way a data class would.
 */
package com.video.master.function.template.editpage.output

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.template.repo.entity.Status
import com.video.master.gpuimage.filter.ImageFilter

/**
 * 特效执行的相关结果,以及切换视频等相关消息
 *
 */
class FilterResult(
    val filter: ImageFilter? = null,
    val status: Status? = null,
    val changeVideoInfo: MediaClip? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterResult) return false

        if (filter != other.filter) return false
        if (status != other.status) return false
        if (changeVideoInfo != other.changeVideoInfo) return false

        return true
    }

    /**
     * This uses the usual 31-multiplier combination, with 0 for each null field, so it agrees with
     * equals.
     */
    override fun hashCode(): Int {
        var result = filter?.hashCode() ?: 0
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (changeVideoInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text uses the labels EffectFilterResult and effectResult for this class and its
        // status.
        return "EffectFilterResult(filter=$filter, effectResult=$status, changeVideoInfo=$changeVideoInfo)"
    }
}
