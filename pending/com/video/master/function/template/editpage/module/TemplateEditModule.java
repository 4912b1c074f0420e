package com.video.master.function.template.editpage.module;

import androidx.annotation.FloatRange;

import com.video.master.databinding.ActivityTemplateEditBinding;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.subscribe.data.SubscribeEntrance;

/**
 * Host contract for TemplateEditActivity. It adds the binding, layers and entrance that
 * TemplatePremiumLayer reads.
 */
public interface TemplateEditModule extends TemplateEditHost<TemplateEditActivity> {
    ActivityTemplateEditBinding getActivityBinding();

    TemplatePremiumLayer getPremiumLayer();

    TemplateDownloadFragment getDownloadFragment();

    SubscribeEntrance getSubscribeEntrance();

    /**
     * A fraction from 0 to 1, for example 0.5 when half done.
     */
    void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress);
}
