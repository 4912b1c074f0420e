/*
 * Holds typed references to eighteen views of one layout, so callers reach them as fields instead
 * of searching the view tree. Each field is final and is set once by the protected constructor,
 * which a concrete subclass calls after it has located the views. The ViewDataBinding parent keeps
 * the root view and the binding component.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.edit.watermark.WatermarkView;
import com.video.master.ui.VideoImageSwapView;

public abstract class ActivityTemplateEditBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout downloadContainer;
    @NonNull
    public final FrameLayout flBottomContent;
    @NonNull
    public final FrameLayout flRequestProgress;
    @NonNull
    public final FrameLayout flVideoPlayOrPause;
    @NonNull
    public final View interceptClickLayer;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivVideoPlayOrPause;
    @NonNull
    public final View layerVideoProgress;
    @NonNull
    public final View progressBarMask;
    @NonNull
    public final VideoImageSwapView swapView;
    @NonNull
    public final SpecifiedTextView tvProgressHint;
    @NonNull
    public final SpecifiedTextView tvRequestProgress;
    @NonNull
    public final FrameLayout videoContainer;
    /**
     * A ConstraintLayout Group draws nothing itself; changing its visibility applies to every view
     * listed in its referenced ids, so hiding it hides those views together.
     */
    @NonNull
    public final Group videoRelatedElementConstraints;
    @NonNull
    public final ImageView viewVipFlag;
    @NonNull
    public final WatermarkView viewWatermarkview;
    /**
     * The proxy exists before the stub is inflated, but the stub's inflated view and any inner
     * binding read as null until inflation.
     */
    @NonNull
    public final ViewStubProxy vsUnlockEffect;
    @NonNull
    public final ImageView waterExplosion;

    /**
     * Five FrameLayout, four ImageView and three plain View parameters share types, so swapping
     * two of them still compiles but binds the wrong view; the subclass must pass arguments in
     * exactly this order.
     */
    protected ActivityTemplateEditBinding(Object _bindingComponent, View _root,
            int _localFieldCount, FrameLayout downloadContainer, FrameLayout flBottomContent,
            FrameLayout flRequestProgress, FrameLayout flVideoPlayOrPause,
            View interceptClickLayer, ImageView ivBack, ImageView ivVideoPlayOrPause,
            View layerVideoProgress, View progressBarMask, VideoImageSwapView swapView,
            SpecifiedTextView tvProgressHint, SpecifiedTextView tvRequestProgress,
            FrameLayout videoContainer, Group videoRelatedElementConstraints, ImageView viewVipFlag,
            WatermarkView viewWatermarkview, ViewStubProxy vsUnlockEffect, ImageView waterExplosion) {
        // Java requires the parent to run first; it stores the component, the root and the count
        // of observable fields, which the shown subclass passes as zero.
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadContainer = downloadContainer;
        this.flBottomContent = flBottomContent;
        this.flRequestProgress = flRequestProgress;
        this.flVideoPlayOrPause = flVideoPlayOrPause;
        this.interceptClickLayer = interceptClickLayer;
        this.ivBack = ivBack;
        this.ivVideoPlayOrPause = ivVideoPlayOrPause;
        this.layerVideoProgress = layerVideoProgress;
        this.progressBarMask = progressBarMask;
        this.swapView = swapView;
        this.tvProgressHint = tvProgressHint;
        this.tvRequestProgress = tvRequestProgress;
        this.videoContainer = videoContainer;
        this.videoRelatedElementConstraints = videoRelatedElementConstraints;
        this.viewVipFlag = viewVipFlag;
        this.viewWatermarkview = viewWatermarkview;
        this.vsUnlockEffect = vsUnlockEffect;
        this.waterExplosion = waterExplosion;
    }

}
