/*
 * Exposes seven views of one layout as final typed fields. The protected constructor, which a
 * concrete subclass calls after locating the views, fills each field once, and the ViewDataBinding
 * parent keeps the root and the binding component.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.master.function.edit.view.SpecifiedBoldTextView;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.template.clip.TemplateVideoClipProgressView;

public abstract class ActivityTemplateVideoClipBinding extends ViewDataBinding {
    @NonNull
    public final TemplateVideoClipProgressView clipView;
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final AppCompatImageView ivPlay;
    @NonNull
    public final SpecifiedTextView tvCurDuration;
    @NonNull
    public final SpecifiedTextView tvHint;
    @NonNull
    public final SpecifiedBoldTextView tvTrim;
    @NonNull
    public final PlayerView videoView;

    /**
     * Parameter order alone decides which view lands in which field. ivBack and ivPlay share
     * AppCompatImageView, and tvCurDuration and tvHint share SpecifiedTextView, so swapping either
     * pair compiles but binds the wrong view.
     */
    protected ActivityTemplateVideoClipBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TemplateVideoClipProgressView clipView,
            AppCompatImageView ivBack, AppCompatImageView ivPlay, SpecifiedTextView tvCurDuration,
            SpecifiedTextView tvHint, SpecifiedBoldTextView tvTrim,
            PlayerView videoView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clipView = clipView;
        this.ivBack = ivBack;
        this.ivPlay = ivPlay;
        this.tvCurDuration = tvCurDuration;
        this.tvHint = tvHint;
        this.tvTrim = tvTrim;
        this.videoView = videoView;
    }

}
