/*
 * Host contract for modules running inside TemplateEditActivity, adding its view binding, premium
 * layer, download fragment, subscription entrance and progress reporting.
 */
package com.video.master.function.template.editpage.module

import androidx.annotation.FloatRange
import com.video.master.databinding.ActivityTemplateEditBinding
import com.video.master.function.template.editpage.TemplateEditActivity
import com.video.master.subscribe.data.SubscribeEntrance

interface TemplateEditModule : TemplateEditHost<TemplateEditActivity> {
    val activityBinding: ActivityTemplateEditBinding
    val premiumLayer: TemplatePremiumLayer?
    val downloadFragment: TemplateDownloadFragment?
    val subscribeEntrance: SubscribeEntrance

    /**
     * Callers pass a fraction between 0 and 1, as the annotation declares.
     */
    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float)
}
