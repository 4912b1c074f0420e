/*
 * Exposes seven views of one layout as final typed fields that the protected constructor sets
 * once: an AppCompatImageView, a FrameLayout, an ImageView, a LinearLayout, a RecyclerView, a
 * TextView and a plain View. The ViewDataBinding parent keeps the root and the binding component.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentAlbumContainerBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView ivBack;
    @NonNull
    public final FrameLayout flContainer;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final LinearLayout llLayout;
    @NonNull
    public final RecyclerView rvAlbum;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final View viewDivider;

    /**
     * AppCompatImageView extends ImageView, so the view meant for ivBack would also fit ivIcon;
     * only argument order keeps the two apart.
     */
    protected FragmentAlbumContainerBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatImageView ivBack, FrameLayout flContainer,
            ImageView ivIcon, LinearLayout llLayout, RecyclerView rvAlbum, TextView tvTitle,
            View viewDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.flContainer = flContainer;
        this.ivIcon = ivIcon;
        this.llLayout = llLayout;
        this.rvAlbum = rvAlbum;
        this.tvTitle = tvTitle;
        this.viewDivider = viewDivider;
    }

}
