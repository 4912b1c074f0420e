/*
 * Gives the clip editing screen typed handles to its six action controls and the speed and volume
 * icons, and creates or finds that layout's binding through DataBindingUtil. The six buttons are
 * typed only as View, so callers can attach listeners to them but need a cast for any
 * widget-specific method.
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
 * Binding of layout/fragment_video_edit_clip.xml: the views that its screen reads.
 */
public abstract class FragmentVideoEditClipBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View btnAdjust;
    @NonNull
    public final android.view.View btnBack;
    @NonNull
    public final android.view.View btnDelete;
    @NonNull
    public final android.view.View btnSpeed;
    @NonNull
    public final android.view.View btnSplit;
    @NonNull
    public final android.view.View btnVolume;
    @NonNull
    public final android.widget.ImageView ivSpeed;
    @NonNull
    public final android.widget.ImageView ivVolume;

    /**
     * Six View parameters sit in a row, so a subclass passing them out of order would compile and
     * wire the wrong button; the order here and in the subclass must agree.
     */
    protected FragmentVideoEditClipBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.view.View btnAdjust
            , android.view.View btnBack
            , android.view.View btnDelete
            , android.view.View btnSpeed
            , android.view.View btnSplit
            , android.view.View btnVolume
            , android.widget.ImageView ivSpeed
            , android.widget.ImageView ivVolume
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAdjust = btnAdjust;
        this.btnBack = btnBack;
        this.btnDelete = btnDelete;
        this.btnSpeed = btnSpeed;
        this.btnSplit = btnSplit;
        this.btnVolume = btnVolume;
        this.ivSpeed = ivSpeed;
        this.ivVolume = ivVolume;
    }

    @NonNull
    public static FragmentVideoEditClipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The layout_* attributes on the layout's root element take effect only when a root is
        // given.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_video_edit_clip, root, attachToRoot);
    }

    @NonNull
    public static FragmentVideoEditClipBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_video_edit_clip, null, false);
    }

    public static FragmentVideoEditClipBinding bind(@NonNull View view) {
        // Maps an inflated view of this layout back to a binding whose fields point into it.
        return DataBindingUtil.bind(view);
    }
}
