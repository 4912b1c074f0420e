/*
 * Holds the template player screen's photo mask image and its GPU video player view as final
 * fields, and creates or finds that layout's binding through DataBindingUtil.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;

/**
 * Binding of layout/fragment_template_player.xml: the views that its screen reads.
 */
public abstract class FragmentTemplatePlayerBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivPhotoMask;
    @NonNull
    public final com.video.master.function.template.editpage.module.GpuVideoPlayerView playerView;

    /**
     * ivPhotoMask comes first and playerView second; a subclass must pass its cast views in that
     * order.
     */
    protected FragmentTemplatePlayerBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView ivPhotoMask
            , com.video.master.function.template.editpage.module.GpuVideoPlayerView playerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPhotoMask = ivPhotoMask;
        this.playerView = playerView;
    }

    @NonNull
    public static FragmentTemplatePlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the view to root at once; false leaves adding it to the caller.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_player, root, attachToRoot);
    }

    @NonNull
    public static FragmentTemplatePlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_player, null, false);
    }

    public static FragmentTemplatePlayerBinding bind(@NonNull View view) {
        // Expects a view inflated from this layout and returns the binding that holds its views.
        return DataBindingUtil.bind(view);
    }
}
